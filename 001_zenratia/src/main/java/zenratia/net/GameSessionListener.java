package zenratia.net;

import com.jme3.network.service.rmi.Asynchronous;
import com.simsilica.action.Option;
import com.simsilica.action.PromptType;
import com.simsilica.es.EntityId;

import java.util.List;

/**
 * The client's side of the game session, called back by the server. Asynchronous so that the
 * server never waits on the client.
 */
public interface GameSessionListener {

    @Asynchronous(reliable=true)
    public void setAvatar( EntityId avatar );

    @Asynchronous(reliable=true)
    public void newConsoleMessage( String msg );

    @Asynchronous(reliable=true)
    public void showPrompt( EntityId target, PromptType type, String prompt );

    @Asynchronous(reliable=true)
    public void showOptions( EntityId target, List<Option<EntityId>> options );

    @Asynchronous(reliable=true)
    public void showOptions( EntityId target, List<Option<EntityId>> options, Option<EntityId> closeOption );

    @Asynchronous(reliable=true)
    public void openContainer( EntityId container );

    @Asynchronous(reliable=true)
    public void closeContainer( EntityId container );
}
