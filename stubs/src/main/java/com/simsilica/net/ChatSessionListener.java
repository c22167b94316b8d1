// Stand-in for the networking library: told of chat joins, messages and leaves.
package com.simsilica.net;

/**
 * A negative client id means the message did not come from a connected client.
 */
public interface ChatSessionListener {

    public void playerJoined( int clientId, String playerName );

    public void newMessage( int clientId, String playerName, String message );

    public void playerLeft( int clientId, String playerName );
}
