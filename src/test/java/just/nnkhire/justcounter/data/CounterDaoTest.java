/*
 * Tests CounterDao's handling of days, with counts kept as decimal strings and changes passed as
 * BigInteger. incrementCount on a counter dated yesterday first archives yesterday's values to
 * history, then counts today. decrementCountOnDate logs a change against one day's history and the
 * counter's lifetime, refusing to take away more than that day holds. updateDate moves the counter
 * to another day, loading that day's count from history and archiving the current day.
 */
package just.nnkhire.justcounter.data;

import org.junit.Test;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import just.nnkhire.justcounter.AppTest;
import util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

public class CounterDaoTest extends AppTest {

    /**
     * Counts back whole days from now on the local calendar.
     */
    private static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day.getTime();
    }

    @Test
    public void countingOnANewDayArchivesThePreviousDayAndRestartsToday() {
        long id = addCounter("Beads", "20", "50", "7", AppUtils.formatDateTime(daysAgo(1)), "108");
        CounterDao counters = new CounterDao(context);
        // Worked example: the counter holds count 20, lifetime 50 and today 7, dated yesterday.
        // Adding 2 today gives today 2, count 22 and lifetime 52, while yesterday's 7 and 20 go to
        // history.
        CounterV2 counter = counters.incrementCount(id, BigInteger.valueOf(2), new Date());
        assertEquals("2", counter.getTodaysCount());
        assertEquals("22", counter.getCount());
        assertEquals("52", counter.getLifetimeCount());
        CounterHistoryDao history = new CounterHistoryDao(context);
        CounterHistoryV2 yesterday = history.getCounterHistoryOnDate(id, daysAgo(1)).get(0);
        assertEquals("7", yesterday.getTodaysCount());
        assertEquals("20", yesterday.getCount());
        assertEquals("2", history.getCounterHistoryOnDate(id, new Date()).get(0).getTodaysCount());
        // The monthly total sums history for the month: today's 2, plus yesterday's 7 only when
        // both days share the first seven characters of formatDate.
        assertEquals(BigInteger.valueOf(2 + (isSameMonth(daysAgo(1)) ? 7 : 0)), history.getMonthlyCountTotal(id));
    }

    private static boolean isSameMonth(Date date) {
        return AppUtils.formatDate(date).substring(0, 7).equals(AppUtils.formatDate(new Date()).substring(0, 7));
    }

    @Test
    public void negativeLogMayTakeAwayAtMostThatDaysCount() throws Exception {
        long id = addCounter("Beads", "20", "50", "7", AppUtils.formatDateTime(new Date()), "108");
        CounterDao counters = new CounterDao(context);
        String day = AppUtils.formatDate(daysAgo(2));
        try {
            // With nothing logged for that day, taking away 1 throws IllegalArgumentException.
            counters.decrementCountOnDate(id, day, new Date(), BigInteger.valueOf(-1));
            fail("nothing logged that day");
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
        // Logging 4 then 3 brings the day's row to 7, and lifetime goes from 50 to 57.
        counters.decrementCountOnDate(id, day, new Date(), BigInteger.valueOf(4));
        counters.decrementCountOnDate(id, day, new Date(), BigInteger.valueOf(3));
        assertEquals("7", new CounterHistoryDao(context).getCounterHistoryOnDate(id, daysAgo(2)).get(0).getTodaysCount());
        try {
            // Taking away 8 exceeds the 7 logged, so it throws. Lifetime stays at 57, so nothing
            // was partly applied.
            counters.decrementCountOnDate(id, day, new Date(), BigInteger.valueOf(-8));
            fail("more than was logged");
        } catch (IllegalArgumentException expected) {
            assertEquals("57", counters.getCounter(id).getLifetimeCount());
        }
        // Taking away exactly 7 brings the day back to zero and lifetime back to 50. Today's 7 and
        // the count of 20 are untouched because the day is not today.
        CounterV2 counter = counters.decrementCountOnDate(id, day, new Date(), BigInteger.valueOf(-7));
        assertEquals("50", counter.getLifetimeCount());
        assertEquals("7", counter.getTodaysCount());
        assertEquals("20", counter.getCount());
    }

    @Test
    public void logForTodayAlsoMovesTodaysCount() throws Exception {
        long id = addCounter("Beads", "20", "50", "7", AppUtils.formatDateTime(new Date()), "108");
        // For today's date the change also moves today's count, 7+5=12, along with lifetime,
        // 50+5=55.
        CounterV2 counter = new CounterDao(context).decrementCountOnDate(id, AppUtils.formatDate(new Date()), new Date(), BigInteger.valueOf(5));
        assertEquals("12", counter.getTodaysCount());
        assertEquals("55", counter.getLifetimeCount());
    }

    @Test
    public void movingBackToADayWithHistoryTakesThatDaysCount() {
        long id = addCounter("Beads", "20", "50", "7", AppUtils.formatDateTime(new Date()), "108");
        new CounterHistoryDao(context).insertHistory(new CounterHistoryV2(0, id, "Beads", AppUtils.formatDate(daysAgo(3)), "9", "40", "9", "108", "Default", "00:00:00"));
        CounterDao counters = new CounterDao(context);
        // Moving to three days ago loads that day's 9 as today's count and archives the current 7
        // under today's date.
        counters.updateDate(id, daysAgo(3));
        assertEquals("9", counters.getCounter(id).getTodaysCount());
        assertEquals("7", new CounterHistoryDao(context).getCounterHistoryOnDate(id, new Date()).get(0).getTodaysCount());
    }
}
