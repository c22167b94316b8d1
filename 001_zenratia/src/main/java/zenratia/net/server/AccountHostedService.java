/*
 * Sets up a per-connection account session on the server and shares it with the client over RMI,
 * so the client can authenticate and then pick a character to enter the world. When a connection
 * starts, an AccountSessionImpl is stored as a connection attribute and exported as AccountSession
 * on the configured channel. The client calls knock to get a challenge and then login. Login
 * checks credentials either through an AccountManager or by matching a "token" credential against
 * the token supplier. On success it finds or creates the user's Name entity, stores the account
 * and user id on the connection, and publishes accountLoggedOn. The static helpers let other
 * services read this per-connection state.
 */
package zenratia.net.server;

import com.google.common.base.Supplier;
import com.jme3.network.HostedConnection;
import com.jme3.network.MessageConnection;
import com.jme3.network.service.AbstractHostedConnectionService;
import com.jme3.network.service.HostedServiceManager;
import com.jme3.network.service.rmi.RmiHostedService;
import com.jme3.network.service.rmi.RmiRegistry;
import com.simsilica.account.Account;
import com.simsilica.account.AccountManager;
import com.simsilica.account.base.DefaultAccount;
import com.simsilica.es.CreatedBy;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.Name;
import com.simsilica.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import zenratia.net.AccountEvent;
import zenratia.net.AccountListener;
import zenratia.net.AccountSession;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A connection service to establish an account session on
 *  the server side.
 *
 */
public class AccountHostedService extends AbstractHostedConnectionService
{
    static Logger log = LoggerFactory.getLogger(AccountHostedService.class);

    /**
     * Public attribute key under which a successful login stores the plain user id string on the
     * connection.
     */
    public static final String ATTRIBUTE_USER_ID = "userId";
    /**
     * Class names serve as attribute keys that are unlikely to clash with other services' keys on
     * the same connection.
     */
    private static final String ATTRIBUTE_ACCOUNT = Account.class.getName();
    private static final String ATTRIBUTE_SESSION = AccountHostedService.class.getName();

    private RmiHostedService rmiService;
    private int channel;
    private WorldManager worldManager;
    private EntityData ed;
    private AccountManager accounts;
    /**
     * Set only by the token constructors. When set, knock offers the single "token" capability,
     * and login compares the supplied token with a fresh supplier.get() on each attempt.
     */
    private Supplier<String> tokenSupplier;

    /**
     * Token mode: accounts stays null, so login takes the token branch.
     */
    public AccountHostedService( WorldManager worldManager, EntityData ed, Supplier<String> tokenSupplier ) {
        this(worldManager, ed, tokenSupplier, MessageConnection.CHANNEL_DEFAULT_RELIABLE);
    }

    public AccountHostedService( WorldManager worldManager, EntityData ed, Supplier<String> tokenSupplier, int channel ) {
        this.worldManager = worldManager;
        this.ed = ed;
        this.channel = channel;
        this.tokenSupplier = tokenSupplier;
    }

    public AccountHostedService( WorldManager worldManager, EntityData ed, AccountManager accounts ) {
        this(worldManager, ed, accounts, MessageConnection.CHANNEL_DEFAULT_RELIABLE);
    }

    /**
     * AccountManager mode: tokenSupplier stays null, so knock sends a random salt and the
     * manager's credential types.
     */
    public AccountHostedService( WorldManager worldManager, EntityData ed, AccountManager accounts, int channel ) {
        this.worldManager = worldManager;
        this.ed = ed;
        this.channel = channel;
        this.accounts = accounts;
    }

    /**
     * Returns the Account stored by a successful login; before that the attribute has not been
     * set.
     */
    public static Account getAccount( HostedConnection conn ) {
        return conn.getAttribute(ATTRIBUTE_ACCOUNT);
    }

    /**
     * Gives null when no session is attached. When a session exists but is not logged in, it
     * throws "Permission denied" through checkLoggedIn.
     */
    public static EntityId getUserEntity( HostedConnection conn ) {
        AccountSessionImpl session = getSession(conn);
        return session == null ? null : session.getUserEntity();
    }

    protected static AccountSessionImpl getSession( HostedConnection conn ) {
        return conn.getAttribute(ATTRIBUTE_SESSION);
    }

    /**
     * Reports false for connections with no session, such as ones already stopped.
     */
    public static boolean isLoggedIn( HostedConnection conn ) {
        AccountSessionImpl session = getSession(conn);
        return session == null ? false : session.isLoggedIn();
    }

    @Override
    protected void onInitialize( HostedServiceManager serviceManager ) {
        // Sessions are exported through each connection's RmiRegistry, so this service cannot work
        // without the RMI service.
        this.rmiService = getService(RmiHostedService.class);
        if( rmiService == null ) {
            throw new RuntimeException(getClass().getSimpleName() + " requires an RMI service.");
        }
    }

    @Override
    public void startHostingOnConnection( HostedConnection conn ) {
        log.debug("startHostingOnConnection(" + conn + ")");
        AccountSessionImpl session = new AccountSessionImpl(conn);
        // The attribute is set before sharing, so the static lookups can find the session as soon
        // as the client can reach it.
        conn.setAttribute(ATTRIBUTE_SESSION, session);
        RmiRegistry rmi = rmiService.getRmiRegistry(conn);
        rmi.share((byte)channel, session, AccountSession.class);
    }

    @Override
    public void stopHostingOnConnection( HostedConnection conn ) {
        log.debug("stopHostingOnConnection(" + conn + ")");
        // close publishes accountLoggedOff only for a logged-in session. Clearing the attribute
        // afterwards makes getUserEntity return null and isLoggedIn return false for this
        // connection.
        AccountSessionImpl session = getSession(conn);
        if( session != null ) {
            session.close();
            conn.setAttribute(ATTRIBUTE_SESSION, null);
        }
    }

    /**
     * Serves as the server object the client calls, and also implements AccountListener so that
     * status and challenge replies can be forwarded to the client's own listener.
     */
    private class AccountSessionImpl implements AccountSession, AccountListener
    {
        private HostedConnection conn;
        private AccountListener callback;
        private EntityId userEntity;
        private boolean loggedIn;
        /**
         * Regenerated by each knock in AccountManager mode and passed to accounts.login, so a
         * login is checked against the salt from the most recent knock.
         */
        private String randomSalt;
        private Account account;

        public AccountSessionImpl( HostedConnection conn ) {
            this.conn = conn;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public void close() {
            if( loggedIn ) {
                EventBus.publish(AccountEvent.accountLoggedOff, new AccountEvent(account, conn));
            }
        }

        /**
         * Looks up the client's remote AccountListener on first use and caches it. It throws if
         * the client has not shared one.
         */
        protected AccountListener getCallback() {
            if( callback == null ) {
                RmiRegistry rmi = rmiService.getRmiRegistry(conn);
                callback = rmi.getRemoteObject(AccountListener.class);
                if( callback == null ) {
                    throw new RuntimeException("Unable to locate client callback for AccountListener");
                }
            }
            return callback;
        }

        protected void checkLoggedIn() {
            if( !loggedIn ) {
                throw new RuntimeException("Permission denied");
            }
        }

        @Override
        public void knock() {
            if (tokenSupplier != null) {
                // The token branch always sends the fixed salt "nosalt" with a one-element
                // capability list ["token"].
                challenge("nosalt", new ArrayList<>(Arrays.asList("token")));
            } else {
                // The login is simple... with a totally random salt
                randomSalt = UUID.randomUUID().toString();
                challenge(randomSalt, accounts.getCredentialTypes());
            }
        }

        @Override
        public void login( String userId, Map<String, Object> credentials ) {
            log.info("login(" + userId + ", " + (credentials == null ? null : credentials.keySet()) + ")");
            // Null or empty credentials fail before either mechanism runs. loginStatus(false) also
            // resets loggedIn.
            if( credentials == null || credentials.isEmpty() ) {
                loginStatus(false, "No user credentials supplied");
                return;
            }

            // The AccountManager is checked first, so the token comparison runs only when no
            // manager was given.
            if (accounts != null) {
                // Make sure the credentials match in some way.
                try {
                    // Any exception from the manager counts as a failed login. The client only
                    // sees a generic message, while the log gets the credential key names.
                    account = accounts.login(userId, randomSalt, credentials);
                } catch (Exception e) {
                    log.error("Login failed for:" + userId + " credentialss:" + credentials.keySet(), e);
                    loginStatus(false, "Authentication failed.");
                    return;
                }
            } else if (tokenSupplier != null) {
                String token = (String)credentials.get("token");
                if (token == null) {
                    loginStatus(false, "Token login required and no token supplied.");
                    return;
                } else if (!Objects.equals(token, tokenSupplier.get())) {
                    loginStatus(false, "Invalid user or credentials");
                    return;
                } else {
                    // Create a simplistic single player account.
                    this.account = new DefaultAccount("singlePlayer@" + userId, userId, new HashMap<>());
                    account.setProperty("permissions", new ArrayList<>(List.of("singlePlayer")));
                }
            } else {
                loginStatus(false, "No authentication mechanism configured");
                return;
            }
 
            // Find the entity associated with the user.
            userEntity = ed.findEntity(Filters.fieldEquals(Name.class, "name", userId), Name.class);
            if( userEntity == null ) {
                // For now we will also autocreate the user entity
                userEntity = createUserEntity(userId);
            }
 
            // At this point we are good.
            log.info("Logged in userId:" + userId + "  entity:" + userEntity);
            account.setProperty("userEntity", userEntity);

            // The attributes are set before loggedIn and the event, so listeners of
            // accountLoggedOn can already read the account, user id and user entity.
            conn.setAttribute(ATTRIBUTE_ACCOUNT, account);
            conn.setAttribute(ATTRIBUTE_USER_ID, userId);

            // Set before publishing because listeners such as the character service call
            // getUserEntity, which throws unless loggedIn is true.
            loggedIn = true;

            EventBus.publish(AccountEvent.accountLoggedOn, new AccountEvent(account, conn));

            // The client is told of success only after the server-side state and listeners are
            // updated.
            loginStatus(true, null);
        }

        @Override
        public void createAccount( String userId, Map<String, Object> credentials ) {
            log.info("createAccount(" + userId + ", " + (credentials == null ? null : credentials.keySet()) + ")");
            // Unlike login, an empty credential map gets through here; only null is refused.
            if( credentials == null ) {
                accountStatus(false, "No user credentials supplied");
                return;
            }

            // Copy the credentials into the account info
            Map<String, Object> info = new HashMap<String, Object>();
            info.putAll(credentials);
 
            // Create an account.
            try {
                // Any exception from account creation, entity lookup or creation, or event
                // publishing is reported through accountStatus with the exception's message. The
                // session's login state does not change.
                Account acct = accounts.createAccount(userId, info);

                // Also make sure the user entity is available.
                EntityId user = ed.findEntity(Filters.fieldEquals(Name.class, "name", userId), Name.class);
                if( user == null ) {
                    user = createUserEntity(userId);
                }
                EventBus.publish(AccountEvent.accountCreated, new AccountEvent(acct, conn));
                accountStatus(true, null);
            } catch( Exception e ) {
                log.error("Failed to create account for:" + userId + " info:" + info.keySet(), e);
                accountStatus(false, "Account creation failed:" + e.getMessage());
            }
        }
 
        /**
         * Looks up the Name again before creating. If an entity already exists, it logs a warning
         * and returns that entity, so calling this twice never makes duplicates.
         */
        protected EntityId createUserEntity( String userId ) {
            // For now we will just create the entity
            EntityId user = ed.findEntity(Filters.fieldEquals(Name.class, "name", userId), Name.class);
            if( user != null  ) {
                log.warn("userID:" + userId + "  seems to already have an entity:" + user);
            } else {
                // The user entity will just be the user name.
                user = ed.createEntity();
                ed.setComponents(user, new Name(userId));
            }
            return user;
        }

        @Override
        public EntityId getUserEntity() {
            checkLoggedIn();
            return userEntity;
        }

        /**
         * Ownership is proven only by the character's CreatedBy creator matching this session's
         * userEntity. A missing CreatedBy or a different owner throws.
         */
        protected void checkCharacter( EntityId character ) {
            // Make sure the user has this character... the only way to do this
            // is to look for a 'created by' field.
            CreatedBy creator = ed.getComponent(character, CreatedBy.class);
            if( creator == null ) throw new RuntimeException("Invalid character:" + character);
            log.info("  owner:" + creator);
            if( !Objects.equals(userEntity, creator.getCreatorId()) ) {
                throw new RuntimeException("Invalid character:" + character + " for player:" + userEntity);
            }
        }

        @Override
        public void enterWorld( EntityId character ) {
            // Requires login and then ownership, in that order, before the game session service
            // starts hosting the character.
            checkLoggedIn();
            log.info("enterWorld(" + character + ")");

            checkCharacter(character);

            try {
                // Ok... enter the world
                GameSessionHostedService gameService = getService(GameSessionHostedService.class);
                gameService.startHostingOnConnection(conn, character);
            } catch( RuntimeException e ) {
                // Make sure to clean up any mess
                GameSessionHostedService gameService = getService(GameSessionHostedService.class);
                gameService.stopHostingOnConnection(conn);
                throw e;
            }
        }
 
        @Override
        public EntityId getWorldEntity() {
            // This answers without checking login.
            return worldManager.getWorldEntity();
        }

        @Override
        public void challenge( String randomSalt, List<String> caps ) {
            getCallback().challenge(randomSalt, caps);
        }

        @Override
        public void loginStatus( boolean loggedIn, String message ) {
            // Records the login state as well as forwarding it, which is how failed logins reset
            // loggedIn.
            this.loggedIn = loggedIn;
            getCallback().loginStatus(loggedIn, message);
        }

        @Override
        public void accountStatus( boolean success, String message ) {
            getCallback().accountStatus(success, message);
        }
 
    }
}
