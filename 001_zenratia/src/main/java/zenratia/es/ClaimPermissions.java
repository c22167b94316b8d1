/*
 * Entity component pairing a claim entity id with an int of permission flag bits; the bits are
 * stored as given and not interpreted here.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.es.PersistentComponent;

/**
 * Permission flag bits granted on a claim.
 */
public class ClaimPermissions implements EntityComponent, PersistentComponent {

    private EntityId claim;
    private int flags;

    protected ClaimPermissions() {
    }

    public ClaimPermissions( EntityId claim, int flags ) {
        this.claim = claim;
        this.flags = flags;
    }

    @Override
    public String toString() {
        // Flags print in decimal, so bits 1 and 4 set together show as 5.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("claim", claim)
                .add("flags", flags)
                .toString();
    }
}
