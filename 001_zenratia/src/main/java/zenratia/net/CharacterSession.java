package zenratia.net;

import com.jme3.network.service.rmi.Asynchronous;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;

/**
 *  The Character session waits for the player to select a character or create a new one.
 *
 */
public interface CharacterSession {

    public EntityId createCharacter( String name, EntityComponent... components );

    /**
     * Sent without waiting for a reply, so it can return nothing; reliable=true means a call is
     * not dropped.
     */
    @Asynchronous(reliable=true)
    public void updateCharacter( EntityId id, EntityComponent... components );
    
    public String getCharacterPreviewShapeId( EntityComponent... components );
 
    @Asynchronous(reliable=true)    
    public void runCharacterAction( EntityId character, EntityId target, int actionId, Object... parms );

    /**
     * Synchronous, unlike the int-id overload above.
     */
    public void runCharacterAction( EntityId character, EntityId target, String actionName, Object... parms ); 
}
