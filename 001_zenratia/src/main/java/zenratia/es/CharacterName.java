/*
 * Entity component storing a character's first and last name as two separate strings; it has no
 * getters, and its debug string lists both.
 */
package zenratia.es;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 * A character's first and last name.
 */
public class CharacterName implements EntityComponent, PersistentComponent {

    private String firstName;
    private String lastName;

    protected CharacterName() {
    }

    /**
     * Either part may be null or empty; nothing here checks or joins them.
     */
    public CharacterName( String firstName, String lastName ) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("firstName", firstName)
                .add("lastName", lastName)
                .toString();
    }
}
