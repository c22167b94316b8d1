package zenratia.net;

import com.google.common.base.MoreObjects;
import com.jme3.network.HostedConnection;
import com.simsilica.account.Account;
import com.simsilica.event.EventType;

/**
 * Published on the EventBus when an account logs on, logs off (its connection's account session
 * closes; the account is null if it never logged on) or is created.
 */
public class AccountEvent {

    public static final EventType<AccountEvent> accountLoggedOn = EventType.create("accountLoggedOn", AccountEvent.class);
    public static final EventType<AccountEvent> accountLoggedOff = EventType.create("accountLoggedOff", AccountEvent.class);
    public static final EventType<AccountEvent> accountCreated = EventType.create("accountCreated", AccountEvent.class);

    private final Account account;
    private final HostedConnection conn;

    public AccountEvent( Account account, HostedConnection conn ) {
        this.account = account;
        this.conn = conn;
    }

    public Account getAccount() {
        return account;
    }

    public HostedConnection getConnection() {
        return conn;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("account", account)
                .add("conn", conn)
                .toString();
    }
}
