/*
 * Checks WorldTime's conversions: calendar fields to game seconds and a formatted string, a
 * seconds value surviving a round trip, and the fixed ratio of game time to real time.
 */
package zenratia.world;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class WorldTimeTest {

    @Test
    public void calendarFieldsAddUpToGameSeconds() {
        WorldTime wt = new WorldTime(450, 1, 2, 6, 30);
        // Nested base conversion of 12 months a year, 30 days a month, 24 hours, 60 minutes and 60
        // seconds; month 1 and day 2 count from zero, so the string shows Month 2, Day 3.
        double expected = ((((450 * 12 + 1) * 30.0 + 2) * 24 + 6) * 60 + 30) * 60;
        assertEquals(expected, wt.getTotalGameSeconds());
        assertEquals("Year 450, Month 2, Day 3, 06:30:00", wt.asFullString());
    }

    @Test
    public void totalGameSecondsRoundTripExactly() {
        double t = 14_000_000_000.123;
        assertEquals(t, new WorldTime(new WorldTime(t).getTotalGameSeconds()).getTotalGameSeconds());
    }

    @Test
    public void realTimeRunsAtTheFixedRatio() {
        // One game day is two real hours.
        assertEquals(2 * 3600 * 1_000_000_000L, new WorldTime(0, 0, 1, 0, 0).getRealTimeNanos());
    }
}
