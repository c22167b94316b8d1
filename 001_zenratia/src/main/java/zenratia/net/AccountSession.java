package zenratia.net;

import com.jme3.network.service.rmi.Asynchronous;
import com.simsilica.es.EntityId;

import java.util.Map;

/**
 * The server's account session for one connection: knock, then login or createAccount. The answers
 * come back through AccountListener.
 */
public interface AccountSession {

    @Asynchronous(reliable=true)
    public void knock();

    @Asynchronous(reliable=true)
    public void login( String userId, Map<String, Object> credentials );

    @Asynchronous(reliable=true)
    public void createAccount( String userId, Map<String, Object> credentials );

    public EntityId getUserEntity();

    /**
     * Starts the game session for one of the user's characters; throws for a character the user
     * did not create.
     */
    public void enterWorld( EntityId character );

    public EntityId getWorldEntity();
}
