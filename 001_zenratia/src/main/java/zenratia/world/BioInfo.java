package zenratia.world;

/**
 * The climate at a point, filled in by WorldFractal.getBioInfo. Every field is in 0..1.
 */
public class BioInfo {

    public double temperature;
    public double precipitation;
    public double soilQuality;
    public double vegetationLevel;

    public BioInfo() {
    }
}
