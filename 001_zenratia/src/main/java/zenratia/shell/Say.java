package zenratia.shell;

import java.util.function.Consumer;

/**
 * Sends its argument text to the consumer, for example as chat.
 */
public class Say extends AbstractShellCommand {

    private final Consumer<String> sink;

    public Say( Consumer<String> sink ) {
        super("says the text to everyone in the game");
        this.sink = sink;
    }

    @Override
    public Object execute( CommandShell shell, String args ) {
        sink.accept(args);
        return null;
    }
}
