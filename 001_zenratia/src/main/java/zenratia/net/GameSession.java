/*
 * Defines the remote calls a client makes on its game world session: reading its character and
 * avatar, sending movement input, shell text and commands, running actions, fetching cell arrays,
 * and saving blueprint and clothing data. Methods marked @Asynchronous return at once without
 * waiting for the server, while the unmarked ones block until it replies. Most calls come in
 * pairs: one overload takes a String name or a whole data object, and the other carries a numeric
 * id or encoded bytes.
 */
package zenratia.net;

import com.jme3.network.service.rmi.Asynchronous;
import com.simsilica.es.EntityId;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;

import zenratia.es.MovementInput;

/**
 *  A service to give clients the ability to act on the game world.
 *
 */
public interface GameSession {

    public EntityId getCharacter();

    public EntityId getAvatar();

    /**
     * Unreliable delivery, so a lost input message is not resent, and the caller never learns
     * whether it arrived.
     */
    @Asynchronous(reliable=false)
    public void setMovementInput( MovementInput input );
    
    @Asynchronous(reliable=true)
    public void executeShell( String cmd );
    
    @Asynchronous(reliable=true)
    public void executeCommand( int cmdId, EntityId subject, Object... parm );

    public void executeCommand( String cmd, EntityId subject, Object... parm );
    
    @Asynchronous(reliable=true)    
    public void runAction( EntityId target, int actionId, Object... parms );

    public void runAction( EntityId target, String actionName, Object... parms );

    @Asynchronous(reliable=true)    
    public void runActionIfExists( EntityId target, int actionId, Object... parms );
    
    public void runActionIfExists( EntityId target, String actionName, Object... parms ); 

    /**
     * Returns the raw encoded bytes for a numeric id; getCellArray is the decoded form keyed by a
     * CellArrayId.
     */
    public byte[] getCellArrayBytes( long id );

    public CellArray getCellArray( CellArrayId id );

    @Asynchronous(reliable=true)    
    public void saveBlueprintData( BlueprintData bpData, byte[] cellArray );
    
    public void saveBlueprintData( BlueprintData bpData );

    @Asynchronous(reliable=true)    
    public void saveAssemblyBlueprintData( AssemblyBlueprintData bpData, byte[] bytes );
    
    public void saveAssemblyBlueprintData( AssemblyBlueprintData bpData );
    
    @Asynchronous(reliable=true)    
    public void saveClothingData( ClothingData cData, byte[] cellArray, 
                                                      byte[] cellArray2 );
                                                      
    public void saveClothingData( ClothingData cData );
}
