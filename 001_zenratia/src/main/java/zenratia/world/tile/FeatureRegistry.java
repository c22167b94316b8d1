package zenratia.world.tile;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The features seen since the registry started, by id. The features themselves are stored with
 * the sedectiles that own them.
 */
public class FeatureRegistry {

    static Logger log = LoggerFactory.getLogger(FeatureRegistry.class);

    private final File root;
    private final Map<FeatureId<?>, Feature<?>> features = new ConcurrentHashMap<>();

    public FeatureRegistry( File root ) {
        this.root = root;
    }

    public void initialize() {
        log.info("initialize() root:" + root);
    }

    public void terminate() {
        features.clear();
    }

    public <T extends Feature> void updateFeature( Feature<T> feature ) {
        features.put(feature.getFeatureId(), feature);
    }
}
