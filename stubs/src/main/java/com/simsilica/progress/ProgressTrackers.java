// Stand-in for the progress library: opens trackers that log.
package com.simsilica.progress;

public class ProgressTrackers {

    public static ProgressTracker openTracker( String title ) {
        return new ProgressTracker(title);
    }
}
