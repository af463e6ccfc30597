/*
 * Runs UpdateCounterDateWorker once through WorkManager on a counter last updated yesterday and
 * checks the day rollover. The counter's date moves to today, today's count restarts at 0, and
 * yesterday's counts are archived as exactly one history row. The test polls with waitFor after
 * the work succeeds, so the date change is allowed to land a little later.
 */
package just.nnkhire.justcounter;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterHistoryDao;
import just.nnkhire.justcounter.data.CounterHistoryV2;
import util.AppUtils;

import static org.junit.Assert.assertEquals;

public class UpdateCounterDateWorkerTest extends AppTest {

    @Test
    public void movesEveryCounterToTodayArchivingYesterday() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Today's count 7 and lifetime 40, dated yesterday, are the values expected later in the
        // archived row.
        long id = addCounter("Beads", "7", "40", "7", AppUtils.formatDateTime(yesterday.getTime()), "108");

        OneTimeWorkRequest request = OneTimeWorkRequest.from(UpdateCounterDateWorker.class);
        WorkManager.getInstance(context).enqueue(request);
        idle();
        // The work must report SUCCEEDED before the stored data is checked.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState());

        CounterDao counters = new CounterDao(context);
        String today = AppUtils.formatDate(new Date());
        // Polls until the stored date starts with today's formatted date.
        waitFor(() -> counters.getCounter(id).getDateUpdated().startsWith(today));
        assertEquals("0", counters.getCounter(id).getTodaysCount());
        List<CounterHistoryV2> archived = new CounterHistoryDao(context).getCounterHistoryOnDate(id, yesterday.getTime());
        assertEquals(1, archived.size());
        assertEquals("7", archived.get(0).getTodaysCount());
        assertEquals("40", archived.get(0).getLifetimeCount());
    }
}
