package zenratia.net;

import com.jme3.network.service.rmi.Asynchronous;

/**
 * The client's side of the character session, called back by the server.
 */
public interface CharacterListener {

    /**
     * The server has shared the CharacterSession for this connection.
     */
    @Asynchronous(reliable=true)
    public void sessionAvailable();
}
