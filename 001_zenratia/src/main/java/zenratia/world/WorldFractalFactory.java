package zenratia.world;

/**
 * Makes a world's fractal from the fractal name and seed in its info.
 */
public class WorldFractalFactory {

    public static WorldFractal create( WorldInfo info ) {
        switch( String.valueOf(info.getFractalName()) ) {
            case "default":
                return new WorldFractal(info.getSeed(), 8192, 1000, 6);
            case "sample":
                return new WorldFractal(info.getSeed(), 4096, 1000, 6);
            default:
                throw new IllegalArgumentException("Unknown world fractal:" + info.getFractalName());
        }
    }
}
