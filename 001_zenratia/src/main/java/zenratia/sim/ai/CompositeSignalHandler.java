package zenratia.sim.ai;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.Arrays;

/**
 *  Dispatches a signal to the handlers registered for its class and type,
 *  then to those registered for its type alone; the first reaction wins.
 */
public class CompositeSignalHandler implements SignalHandler {

    private final ListMultimap<Object, SignalHandler> delegates = ArrayListMultimap.create();

    public void addDelegate( Class<?> signalClass, String type, SignalHandler handler ) {
        delegates.put(Arrays.asList(signalClass, type), handler);
    }

    public void addDelegate( String type, SignalHandler handler ) {
        delegates.put(type, handler);
    }

    @Override
    public Reaction generateReaction( Brain brain, Signal signal ) {
        for( Object key : Arrays.asList(Arrays.asList(signal.getClass(), signal.getType()), signal.getType()) ) {
            for( SignalHandler handler : delegates.get(key) ) {
                Reaction reaction = handler.generateReaction(brain, signal);
                if( reaction != null ) {
                    return reaction;
                }
            }
        }
        return null;
    }
}
