/*
 * Client-side proxy for the character session: each CharacterSession call is forwarded over RMI to
 * the server's remote object, which is fetched on first use. Name-based action calls are first
 * turned into numeric ids through the shared entity string index. During initialization it also
 * shares a callback with the server, which relays sessionAvailable notices to every registered
 * CharacterListener. onInitialize must run before any call, because it sets both the RMI service
 * and the string index.
 */
package zenratia.net.client;

import com.jme3.network.MessageConnection;
import com.jme3.network.service.AbstractClientService;
import com.jme3.network.service.ClientServiceManager;
import com.jme3.network.service.rmi.RmiClientService;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.StringIndex;
import com.simsilica.es.client.EntityDataClientService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zenratia.net.CharacterListener;
import zenratia.net.CharacterSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharacterClientService extends AbstractClientService implements CharacterSession {

    static Logger log = LoggerFactory.getLogger(CharacterClientService.class);

    private RmiClientService rmiService;
    /**
     * RMI channel the callback is shared on; it is cast to a byte there, so it must fit in one.
     */
    private int channel;

    private CharacterSession delegate;
    private EntityId userEntity;
    private EntityId worldEntity;
    private StringIndex strings;

    private CharacterSessionCallback sessionCallback = new CharacterSessionCallback();
    private List<CharacterListener> listeners = new CopyOnWriteArrayList<CharacterListener>();

    /**
     * Hook run before the blocking calls; it is empty here, so it does nothing.
     */
    protected void threadCheck() {}

    public CharacterClientService() {
        this(MessageConnection.CHANNEL_DEFAULT_RELIABLE);
    }

    public CharacterClientService( int channel ) {
        this.channel = channel;
    }

    @Override
    public EntityId createCharacter( String name, EntityComponent... components ) {
        threadCheck();
        return getDelegate().createCharacter( name, components );
    }

    @Override
    public void updateCharacter( EntityId character, EntityComponent... components ) {
        getDelegate().updateCharacter( character, components );
    }

    @Override
    public String getCharacterPreviewShapeId( EntityComponent... components ) {
        threadCheck();
        return getDelegate().getCharacterPreviewShapeId( components );
    }

    @Override
    public void runCharacterAction( EntityId character, EntityId target, int actionId, Object... parms ) {
        getDelegate().runCharacterAction( character, target, actionId, parms );
    }

    /**
     * Resolves the name through the string index without adding it, and throws on a negative id
     * rather than send an unknown action to the server.
     */
    @Override
    public void runCharacterAction( EntityId character, EntityId target, String actionName, Object... parms ) {
        int id = strings.getStringId(actionName, false);
        if( id < 0 ) {
            throw new IllegalArgumentException( "No action ID defined for:" + actionName );
        }
        runCharacterAction( character, target, id, parms );
    }

    public void addCharacterListener( CharacterListener l ) {
        listeners.add(l);
    }

    public void removeCharacterListener( CharacterListener l ) {
        listeners.remove(l);
    }

    @Override
    protected void onInitialize( ClientServiceManager s ) {
        log.debug( "onInitialize(" + s + ")" );

        // Get references to our other services that we need
        this.rmiService = getService( RmiClientService.class );
        if( rmiService == null ) {
            throw new RuntimeException( "ChatClientService requires RMI service" );
        }

        // Share the session callback locally.
        log.debug( "Sharing session callback." );
        // Exposes the callback on the given channel so the server can invoke it remotely.
        rmiService.share( (byte)channel, sessionCallback, CharacterListener.class );

        EntityDataClientService entityService = getService(EntityDataClientService.class);
        EntityData ed = entityService.getEntityData();
        // String index that runCharacterAction uses to map action names to ids.
        this.strings = ed.getStrings();
    }

    @Override
    public void start() {
        log.debug( "start()" );

        // Nothing to do... yet
        // Don't really need to do this until someone tries to add
        // a listener

        super.start();
    }

    /**
     * Fetches the server's shared CharacterSession once and caches it. If the server has not
     * shared one, this throws and delegate stays null, so a later call tries again.
     */
    private CharacterSession getDelegate() {
        if( delegate == null ) {
            delegate = rmiService.getRemoteObject( CharacterSession.class );
            log.debug( "delegate:" + delegate  );
            if( delegate == null ) {
                throw new RuntimeException( "No character session found" );
            }
        }
        return delegate;
    }

    /**
     * Receives remote callbacks and fans them out; the copy-on-write list lets listeners be added
     * or removed while a notice is being delivered.
     */
    private class CharacterSessionCallback implements CharacterListener {

        @Override
        public void sessionAvailable() {
            if( log.isTraceEnabled() ) {
                log.trace( "placeholder()" );
            }

            for( CharacterListener l : listeners ) {
                l.sessionAvailable();
            }
        }
    }
}
