// Stand-in for the simulation library: the time of the current simulation frame.
package com.simsilica.sim;

public class SimTime {

    private long frame;
    private long time;
    private double tpf;

    void update( long now ) {
        tpf = frame == 0 ? 0 : (now - time) / 1_000_000_000.0;
        time = now;
        frame++;
    }

    /**
     * System.nanoTime() at the start of the frame.
     */
    public long getTime() {
        return time;
    }

    /**
     * Seconds since the previous frame.
     */
    public double getTpf() {
        return tpf;
    }

    @Override
    public String toString() {
        return "SimTime[frame=" + frame + ", time=" + time + ", tpf=" + tpf + "]";
    }
}
