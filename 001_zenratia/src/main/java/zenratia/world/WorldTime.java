package zenratia.world;

/**
 * A point of game time, held as total game seconds. The calendar has 60 second minutes, 60 minute
 * hours, 24 hour days, 30 day months and 12 month years, and game time runs REAL_TIME_RATIO times
 * as fast as real time (a game day lasts two real hours).
 */
public class WorldTime {

    public static final double REAL_TIME_RATIO = 12;

    public static final long SECONDS_PER_MINUTE = 60;
    public static final long SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    public static final long SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;
    public static final long SECONDS_PER_MONTH = 30 * SECONDS_PER_DAY;
    public static final long SECONDS_PER_YEAR = 12 * SECONDS_PER_MONTH;

    private final double totalGameSeconds;

    public WorldTime( double totalGameSeconds ) {
        this.totalGameSeconds = totalGameSeconds;
    }

    /**
     * Elapsed years, months, days, hours and minutes; for example (450, 0, 0, 6, 0) is 06:00 on
     * the first day of year 450.
     */
    public WorldTime( int years, int months, int days, int hours, int minutes ) {
        this(years * (double)SECONDS_PER_YEAR + months * (double)SECONDS_PER_MONTH
             + days * (double)SECONDS_PER_DAY + hours * (double)SECONDS_PER_HOUR
             + minutes * (double)SECONDS_PER_MINUTE);
    }

    public double getTotalGameSeconds() {
        return totalGameSeconds;
    }

    /**
     * The real time that passes while this much game time does.
     */
    public long getRealTimeNanos() {
        return Math.round(totalGameSeconds / REAL_TIME_RATIO * 1e9);
    }

    /**
     * For example "Year 450, Month 1, Day 1, 06:00:00"; months and days count from 1, and
     * fractions of a second are dropped.
     */
    public String asFullString() {
        long s = (long)Math.floor(totalGameSeconds);
        long years = Math.floorDiv(s, SECONDS_PER_YEAR);
        s = Math.floorMod(s, SECONDS_PER_YEAR);
        return String.format("Year %d, Month %d, Day %d, %02d:%02d:%02d", years,
                             s / SECONDS_PER_MONTH + 1, s % SECONDS_PER_MONTH / SECONDS_PER_DAY + 1,
                             s % SECONDS_PER_DAY / SECONDS_PER_HOUR, s % SECONDS_PER_HOUR / SECONDS_PER_MINUTE,
                             s % SECONDS_PER_MINUTE);
    }

    @Override
    public String toString() {
        return "WorldTime[" + asFullString() + "]";
    }
}
