/*
 * Caches a value derived from a shared BasisData and reloads it lazily. invalidate marks the value
 * stale, and the next getObject calls loadValue once the basis is itself valid again. The reported
 * version adds this object's own counter to the basis version, so a VersionedReference sees a
 * change when either one moves.
 */
package zenratia.world.local;

import com.simsilica.lemur.core.VersionedObject;
import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLocalSpaceValue<T,B> implements VersionedObject<T>, LocalSpaceValue<T> {

    static Logger log = LoggerFactory.getLogger(AbstractLocalSpaceValue.class);

    private long version;
    private BasisData<B> basis;
    private T value;
    private boolean invalid;

    protected AbstractLocalSpaceValue( BasisData<B> basis, T initialValue ) {
        this.basis = basis;
        this.value = initialValue;
    }

    @Override
    public abstract void updatePosition( Vec3d location, Vec3i cell, Vec3d offset );

    protected abstract T loadValue();

    protected B getData() {
        return basis.getData();
    }

    protected boolean isInvalid() {
        return invalid || basis.isInvalid();
    }

    protected BasisData<B> getBasis() {
        return basis;
    }

    public long getVersion() {
        return version + basis.getVersion();
    }

    @Override
    public T getObject() {
        validate();
        return value;
    }

    public VersionedReference<T> createReference() {
        return new VersionedReference<>(this);
    }

    protected T getValue() {
        return value;
    }

    /**
     * Repeated calls before a reload bump the version only once. While the basis is invalid, the
     * object's own counter is left alone.
     */
    protected void invalidate() {
    
        if( invalid )
            return;
            
        invalid = true;
        if( !basis.isInvalid() )
            version++;
    }

    /**
     * While the basis is invalid, the old value is kept and the flag stays set, so a later
     * getObject retries the load.
     */
    protected void validate() {
        if( !invalid )
            return;
            
        if( basis.isInvalid() )
            return;
            
        this.value = loadValue();                
        invalid = false;
    }
}
