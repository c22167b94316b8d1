package zenratia.net;

import com.jme3.network.service.rmi.Asynchronous;

import java.util.List;

/**
 * The client's side of the account session, called back by the server. Asynchronous so that the
 * server never waits on the client.
 */
public interface AccountListener {

    /**
     * The answer to knock(): the salt to use for the login and the accepted credential types.
     */
    @Asynchronous(reliable=true)
    public void challenge( String randomSalt, List<String> caps );

    @Asynchronous(reliable=true)
    public void loginStatus( boolean loggedIn, String message );

    @Asynchronous(reliable=true)
    public void accountStatus( boolean success, String message );
}
