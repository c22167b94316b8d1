// Stand-in for the threading library: work that a loop starts, runs repeatedly, and stops.
package com.simsilica.thread;

public interface IterationProcessor {

    public void onStart();

    public void onIterate();

    public void onStop();
}
