package zenratia.mblock;

import zenratia.mblock.io.SubstanceTypeData;

/**
 * The built-in substance set, used when no substances.subs resource is present.
 */
public class SubstanceTypeConfig {

    public static SubstanceTypeData initialize() {
        return new SubstanceTypeData(new String[] { null, "dirt", "sand", "stone", "wood", "water", "metal" });
    }
}
