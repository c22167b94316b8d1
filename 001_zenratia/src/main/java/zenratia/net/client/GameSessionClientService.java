/*
 * Client-side proxy for the game session: every GameSession call goes through an RMI remote object
 * fetched on first use. Name-based commands and actions are first resolved to ids through the
 * entity string index, and whole data objects are first encoded to bytes. Decoded cell arrays are
 * cached by id with weak values, so repeated lookups reuse a live array and only a miss reaches
 * the server. A shared callback receives avatar, console, prompt, option and container events from
 * the server, records the avatar, and forwards each event to the registered listeners.
 * onInitialize must run first, because it sets the RMI service and the string index.
 */
package zenratia.net.client;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.jme3.network.service.AbstractClientService;
import com.jme3.network.service.ClientServiceManager;
import com.jme3.network.service.rmi.RmiClientService;
import com.simsilica.action.Option;
import com.simsilica.action.PromptType;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.StringIndex;
import com.simsilica.es.client.EntityDataClientService;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.mworld.io.CellArrayProtocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zenratia.assembly.io.SubassemblyProtocol;
import zenratia.es.MovementInput;
import zenratia.net.AssemblyBlueprintData;
import zenratia.net.BlueprintData;
import zenratia.net.ClothingData;
import zenratia.net.GameSession;
import zenratia.net.GameSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameSessionClientService extends AbstractClientService implements GameSession {

    static Logger log = LoggerFactory.getLogger(GameSessionClientService.class);

    private RmiClientService rmiService;

    private GameSession delegate;
    private GameSessionCallback sessionCallback = new GameSessionCallback();
    private List<GameSessionListener> listeners = new CopyOnWriteArrayList<GameSessionListener>();
    private StringIndex strings;

    /**
     * Weak values let an array be dropped once no caller holds it, and the next getCellArray then
     * reloads it. A miss warns when it happens on the render thread, fetches the bytes from the
     * server synchronously and decodes them with CellArrayProtocol.
     */
    private LoadingCache<CellArrayId, CellArray> cellArrayCache
            = CacheBuilder.newBuilder().weakValues().build(
                new CacheLoader<CellArrayId, CellArray>() {
                    @Override
                    public CellArray load( CellArrayId key ) {
                        threadCheck();
                        byte[] bytes = getCellArrayBytes(key.getId());
                        return CellArrayProtocol.fromBytes(bytes);
                    }
                });

    /**
     * Written by the server callback and read by getAvatar, possibly on different threads;
     * volatile makes each write visible to later reads.
     */
    private volatile EntityId avatar;

    /**
     * Only logs a warning with a stack trace when a blocking server call or a cache miss runs on
     * the thread named jME3 Main; the call still goes ahead.
     */
    protected void threadCheck() {
        if( "jME3 Main".equals( Thread.currentThread().getName() ) ) {
            log.warn( "long-style query, cache miss on render thread", new Throwable( "stack-trace" ) );
        }
    }

    @Override
    public EntityId getCharacter() {
        threadCheck();
        return getDelegate().getCharacter();
    }

    /**
     * Blocks on the server only while no avatar is known. Once one is stored, either from this
     * call or from a setAvatar callback, it is returned without a round trip.
     */
    @Override
    public EntityId getAvatar() {
        if( avatar == null ) {
            // Avatar won't be available until it's been constructed.
            // So let's block until then.  This doesn't need to happen
            // on the render thread, though it probably will/should be.
            threadCheck();
            this.avatar = getDelegate().getAvatar();
        }
        return avatar;
    }

    @Override
    public void setMovementInput( MovementInput input ) {
        getDelegate().setMovementInput( input );
    }

    @Override
    public void executeShell( String cmd ) {
        getDelegate().executeShell( cmd );
    }

    @Override
    public void executeCommand( int cmdId, EntityId subject, Object... parms ) {
        getDelegate().executeCommand( cmdId, subject, parms );
    }

    /**
     * Looks the command up without adding it; a negative id throws here rather than send an
     * unknown command.
     */
    @Override
    public void executeCommand( String cmd, EntityId subject, Object... parms ) {
        int id = strings.getStringId(cmd, false);
        if( id < 0 ) {
            throw new IllegalArgumentException( "No command defined:" + cmd );
        }
        executeCommand( id, subject, parms );
    }

    @Override
    public void runAction( EntityId target, int actionId, Object... parms ) {
        getDelegate().runAction( target, actionId, parms );
    }

    /**
     * Resolves the action name to its string-index id, throws on a negative id, and then sends the
     * id-based call.
     */
    @Override
    public void runAction( EntityId target, String actionName, Object... parms ) {
        int id = strings.getStringId(actionName, false);
        if( id < 0 ) {
            throw new IllegalArgumentException( "No action ID defined for:" + actionName );
        }
        runAction( target, id, parms );
    }

    @Override
    public void runActionIfExists( EntityId target, int actionId, Object... parms ) {
        getDelegate().runActionIfExists( target, actionId, parms );
    }

    @Override
    public void runActionIfExists( EntityId target, String actionName, Object... parms ) {
        int id = strings.getStringId(actionName, false);
        if( id < 0 ) {
            throw new IllegalArgumentException( "No action ID defined for:" + actionName );
        }
        runActionIfExists( target, id, parms );
    }

    @Override
    public byte[] getCellArrayBytes( long id ) {
        threadCheck();
        return getDelegate().getCellArrayBytes( id );
    }

    @Override
    public CellArray getCellArray( CellArrayId id ) {
        // getUnchecked loads on a miss and wraps any loader exception in an unchecked one.
        return cellArrayCache.getUnchecked(id);
    }

    @Override
    public void saveBlueprintData( BlueprintData bpData, byte[] cellArray ) {
        getDelegate().saveBlueprintData(bpData, cellArray);
    }

    @Override
    public void saveBlueprintData( BlueprintData bpData ) {
        // Encodes the blueprint's cell array so it can travel as bytes, then hands off to the
        // asynchronous overload.
        byte[] bytes = CellArrayProtocol.toBytes(bpData.array);
        saveBlueprintData( bpData, bytes );
    }

    @Override
    public void saveAssemblyBlueprintData( AssemblyBlueprintData bpData, byte[] bytes ) {
        getDelegate().saveAssemblyBlueprintData( bpData, bytes );
    }

    @Override
    public void saveAssemblyBlueprintData( AssemblyBlueprintData bpData ) {
        // Same pattern for assemblies, encoding the subassembly with SubassemblyProtocol.
        byte[] bytes = SubassemblyProtocol.toBytes(bpData.subassembly);
        saveAssemblyBlueprintData( bpData, bytes );
    }

    @Override
    public void saveClothingData( ClothingData cData, byte[] cellArray, 
                                                      byte[] cellArray2  ) {
        getDelegate().saveClothingData(cData, cellArray, cellArray2);
    }

    @Override
    public void saveClothingData( ClothingData cData ) {
        // Identity hash codes in the log tell apart the two array instances being saved.
        log.info( "saveClothingData() array1:" + System.identityHashCode(cData.array) + " array2:" + System.identityHashCode(cData.array2) );
        byte[] bytes = CellArrayProtocol.toBytes(cData.array);
        // The second array is optional, and a null array2 is sent as a zero-length byte array. The
        // first array is encoded with no null check.
        byte[] bytes2 = cData.array2 == null ? new byte[0] : CellArrayProtocol.toBytes(cData.array2);
        saveClothingData( cData, bytes, bytes2 );
    }

    /**
     * Fetches and caches the server's shared GameSession on first use. It throws if none is
     * shared, leaving delegate null so a later call tries again.
     */
    private GameSession getDelegate() {
        if( delegate == null ) {
            delegate = rmiService.getRemoteObject( GameSession.class );
            log.debug( "delegate:" + delegate  );
            if( delegate == null ) {
                throw new RuntimeException( "No game session found" );
            }
        }
        return delegate;
    }

    public void addGameSessionListener( GameSessionListener l ) {
        listeners.add( l );
    }

    public void removeGameSessionListener( GameSessionListener l ) {
        listeners.remove( l );
    }

    @Override
    protected void onInitialize( ClientServiceManager s ) {
        log.info( "onInitialize(" + s + ")" );

        // Get references to our other services that we need
        this.rmiService = getService( RmiClientService.class );
        if( rmiService == null ) {
            throw new RuntimeException( "GameSessionClientService requires RMI service" );
        }

        // Share the session callback locally.
        log.info( "Sharing session callback." );
        // Exposes the callback so the server can invoke listener events on this client.
        rmiService.share( sessionCallback, GameSessionListener.class );

        EntityDataClientService entityService = getService(EntityDataClientService.class);
        EntityData ed = entityService.getEntityData();
        // String index that executeCommand, runAction and runActionIfExists use to turn names into
        // ids.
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
     * Runs each server event against every listener in the copy-on-write list, which tolerates
     * listeners being added or removed during delivery.
     */
    private class GameSessionCallback implements GameSessionListener {

        @Override
        public void setAvatar( EntityId avatar ) {
            log.info( "setAvatar(" + avatar + ")" );

            // Stored before the listeners run, so a listener that calls getAvatar gets this id
            // without another server call.
            GameSessionClientService.this.avatar = avatar;

            for( GameSessionListener l : listeners ) {
                l.setAvatar(avatar);
            }
        }

        @Override
        public void newConsoleMessage( String msg ) {
            for( GameSessionListener l : listeners ) {
                l.newConsoleMessage( msg );
            }
        }

        @Override
        public void showPrompt( EntityId target, PromptType type, String prompt ) {
            for( GameSessionListener l : listeners ) {
                l.showPrompt( target, type, prompt );
            }
        }

        @Override
        public final void showOptions( EntityId target, List<Option<EntityId>> options ) {
            for( GameSessionListener l : listeners ) {
                l.showOptions(target, options);
            }
        }

        @Override
        public final void showOptions( EntityId target, List<Option<EntityId>> options, Option<EntityId> closeOption ) {
            for( GameSessionListener l : listeners ) {
                l.showOptions( target, options, closeOption );
            }
        }

        @Override
        public void openContainer( EntityId container ) {
            log.info( "openContainer(" + container + ")" );
            for( GameSessionListener l : listeners ) {
                l.openContainer(container);
            }
        }

        @Override
        public void closeContainer( EntityId container ) {
            log.info( "closeContainer(" + container + ")" );
            for( GameSessionListener l : listeners ) {
                l.closeContainer(container);
            }
        }
    }
}
