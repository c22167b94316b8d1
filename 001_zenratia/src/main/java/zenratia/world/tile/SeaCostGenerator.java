package zenratia.world.tile;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Fills the center sedectile's sea costs: the cheapest way from each sample to a sea sample
 * (elevation 0 or less) within the sedectile, in steps to the four neighbours that cost 1 plus the
 * height change over the sample spread. The distance is that way's number of steps. Samples with
 * no sea in reach keep no cost.
 */
public class SeaCostGenerator implements WorkspaceFunction {

    public SeaCostGenerator() {
    }

    @Override
    public void accept( Workspace t ) {
        SedectileData data = t.getSedectile(0, 0).getData();
        int size = data.getSize();
        // Entries are { cost, x, z, distance }
        PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble(e -> e[0]));
        for( int x = 0; x < size; x++ ) {
            for( int z = 0; z < size; z++ ) {
                if( data.getElevation(x, z) <= 0 && data.updateSeaCosts(x, z, 0, 0) ) {
                    queue.add(new double[] { 0, x, z, 0 });
                }
            }
        }
        int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        while( !queue.isEmpty() ) {
            double[] e = queue.poll();
            int x = (int)e[1];
            int z = (int)e[2];
            if( e[0] > data.getSeaCost(x, z) ) {
                continue;
            }
            for( int[] step : steps ) {
                int nx = x + step[0];
                int nz = z + step[1];
                if( nx < 0 || nz < 0 || nx >= size || nz >= size ) {
                    continue;
                }
                double cost = e[0] + 1 + Math.abs(data.getElevation(nx, nz) - data.getElevation(x, z)) / (double)data.getSpread();
                if( data.updateSeaCosts(nx, nz, (int)e[3] + 1, cost) ) {
                    queue.add(new double[] { cost, nx, nz, e[3] + 1 });
                }
            }
        }
        data.setGenerationLevel(SedectileData.GENERATION_SEA_COSTS);
    }
}
