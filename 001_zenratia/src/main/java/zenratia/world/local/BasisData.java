package zenratia.world.local;

/**
 * Shared source data that local space values are derived from. The version goes up whenever the
 * data changes; while it is invalid the data is being reloaded and must not be read.
 */
public interface BasisData<B> {

    public B getData();

    public boolean isInvalid();

    public long getVersion();
}
