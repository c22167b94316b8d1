package zenratia.world.town;

import com.simsilica.es.EntityId;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.ext.mphys.SpawnPosition;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.tile.Tile;
import com.simsilica.mworld.tile.TileFunction;
import com.simsilica.mworld.tile.insert.InsertLayer;

import java.util.function.Consumer;

import zenratia.GameConstants;
import zenratia.es.ObjectTypeInfo;
import zenratia.world.WorldFractal;
import zenratia.world.tile.Feature;
import zenratia.world.tile.SedectileManager;

/**
 * Puts the test inserts into a new tile's insert layer: the spawn tower on the spawn point, and
 * the children of the points of interest of the tile's sedectile that reach into the tile. A
 * point of interest whose location is in the tile also gets an object entity of its type, which
 * the entity initializer then sets up. A layer that already has inserts was loaded and is left
 * alone, so this happens once per tile.
 */
public class TestPoiTileFunction implements TileFunction {

    private final SedectileManager sedectiles;
    private final ObservableEntityData ed;
    private final TestBlockRegistry blocks;
    private final Vec3d spawnPoint;
    private final WorldFractal fractal;
    private final Consumer<EntityId> entityInitializer;

    public TestPoiTileFunction( SedectileManager sedectiles, ObservableEntityData ed, TestBlockRegistry blocks,
                                Vec3d spawnPoint, WorldFractal fractal, Consumer<EntityId> entityInitializer ) {
        this.sedectiles = sedectiles;
        this.ed = ed;
        this.blocks = blocks;
        this.spawnPoint = spawnPoint;
        this.fractal = fractal;
        this.entityInitializer = entityInitializer;
    }

    @Override
    public void apply( Tile tile ) {
        InsertLayer layer = tile.get(InsertLayer.class);
        if( layer == null || !layer.getInserts().isEmpty() ) {
            return;
        }
        TileId id = tile.getTileId();
        if( TileId.fromWorld(spawnPoint.x, 0, spawnPoint.z).equals(id) ) {
            // Centered on the spawn cell, standing on the ground (the lowest ground is y 1)
            Vec3i size = blocks.getSize(TestBlockRegistry.SPAWN_TOWER);
            Vec3i spawn = spawnPoint.floor();
            int y = Math.max(1, (int)Math.floor(fractal.getElevation(spawn.x, spawn.z)));
            layer.addInsert(TestBlockRegistry.SPAWN_TOWER, new Vec3i(spawn.x - size.x / 2, y, spawn.z - size.z / 2), size);
        }
        Vec3i min = id.getWorld(null);
        for( Feature<?> f : sedectiles.getSedectile(id.getSedectileId()).getFeatures() ) {
            if( !(f instanceof PointOfInterest) ) {
                continue;
            }
            PointOfInterest poi = (PointOfInterest)f;
            for( InsertInfo child : poi.getChildren() ) {
                Vec3i loc = child.getLocation();
                Vec3i max = loc.add(child.getSize());
                if( max.x > min.x && loc.x < min.x + TileId.SIZE && max.z > min.z && loc.z < min.z + TileId.SIZE ) {
                    layer.addInsert(child.getName(), loc, child.getSize());
                }
            }
            if( TileId.fromWorld(poi.getLocation()).equals(id) ) {
                EntityId entity = ed.createEntity();
                ed.setComponents(entity, ObjectTypeInfo.create(poi.getType(), ed),
                                 new SpawnPosition(GameConstants.PHYSICS_GRID, poi.getLocation().toVec3d()));
                entityInitializer.accept(entity);
            }
        }
    }
}
