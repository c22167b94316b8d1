package zenratia.world;

/**
 * The tile attachment that says what may be built on a High tile. One shared instance is put on
 * every High tile; it holds no settings yet.
 */
public class BuildTypes {

    public BuildTypes() {
    }
}
