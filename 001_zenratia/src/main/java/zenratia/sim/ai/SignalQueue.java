package zenratia.sim.ai;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *  The signals waiting for a Brain, first in first out.
 */
public class SignalQueue extends ConcurrentLinkedQueue<Signal> {
}
