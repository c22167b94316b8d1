package zenratia.sim.ai;

/**
 *  Told on the sim thread when a zone becomes active or inactive.
 */
public interface ActivationZoneListener {

    public void activateZone( long zoneId );

    public void deactivateZone( long zoneId );
}
