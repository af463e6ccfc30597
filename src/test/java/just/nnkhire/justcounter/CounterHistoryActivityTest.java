/*
 * Tests the history screen for a single counter and for all counters. Each test seeds two counters
 * with three history rows: two for Beads, today's and one on an earlier day, and one for Mala,
 * today's. The tests cover the summary figures, the row counts, the back arrow, and clearing one
 * counter's history through two confirmations.
 */
package just.nnkhire.justcounter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import just.nnkhire.justcounter.data.CounterHistoryDao;
import just.nnkhire.justcounter.data.CounterHistoryV2;
import util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CounterHistoryActivityTest extends AppTest {

    /**
     * Ids of the two seeded counters, filled in by addCountersWithHistory.
     */
    private long beads, mala;

    private void addCountersWithHistory() {
        beads = addCounter("Beads", "250", "1000", "250", AppUtils.formatDateTime(new Date()), "108");
        mala = addCounter("Mala", "9", "9", "9", AppUtils.formatDateTime(new Date()), "3");
        CounterHistoryDao history = new CounterHistoryDao(context);
        history.insertHistory(new CounterHistoryV2(0, beads, "Beads", AppUtils.formatDate(new Date()), "250", "1000", "250", "108", "Default", "00:00:00"));
        history.insertHistory(new CounterHistoryV2(0, beads, "Beads", "2020-05-01", "90", "750", "90", "108", "Default", "00:00:00"));
        history.insertHistory(new CounterHistoryV2(0, mala, "Mala", AppUtils.formatDate(new Date()), "9", "9", "9", "3", "Default", "00:00:00"));
    }

    private CounterHistoryActivity open(Long counterId) {
        Intent intent = new Intent(context, CounterHistoryActivity.class);
        // With a null id, no COUNTER_ID extra is added, which opens the view of all counters.
        if (counterId != null) intent.putExtra("COUNTER_ID", counterId.longValue());
        return Robolectric.buildActivity(CounterHistoryActivity.class, intent).setup().get();
    }

    private static String text(CounterHistoryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void oneCounterShowsItsSummaryWithThisMonthsTotal() {
        addCountersWithHistory();
        CounterHistoryActivity activity = open(beads);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_summary).getVisibility());
        assertEquals("250", text(activity, R.id.text_view_today_count));
        // Averages are counts divided into cycles of 108, dropping the remainder. Today 250/108
        // gives 2, and lifetime 1000/108 gives 9, with 1000 shown with grouping as "1,000". The
        // total of 250 matches today's row alone, not the earlier one.
        assertEquals("2", text(activity, R.id.text_view_today_average));
        assertEquals("1,000", text(activity, R.id.text_view_lifetime_count));
        assertEquals("9", text(activity, R.id.text_view_lifetime_average));
        assertEquals("250", text(activity, R.id.text_view_total_count));
        assertEquals("2", text(activity, R.id.text_view_total_average));
        assertEquals("108 ×", text(activity, R.id.text_view_total_label));
        // Only Beads's two rows are listed.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recycler_view_counter_history)).getAdapter().getItemCount());

        // The toolbar's back arrow finishes the activity.
        tapToolbarArrow(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allCountersHideTheSummaryAndListEveryRow() {
        addCountersWithHistory();
        CounterHistoryActivity activity = open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_summary).getVisibility());
        // The summary is hidden and all three rows from both counters are listed.
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recycler_view_counter_history)).getAdapter().getItemCount());
    }

    @Test
    public void clearHistoryNeedsTwoConfirmationsAndKeepsOtherCounters() {
        addCountersWithHistory();
        CounterHistoryActivity activity = open(beads);
        selectMenu(activity, R.id.menu_clear_history);
        assertEquals("Clear history of \"Beads\"?", dialogTitle(latestDialog()));
        // The first confirmation deletes nothing and opens a second one. Only that second
        // confirmation clears Beads's rows, leaving Mala's row and showing the empty view.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, new CounterHistoryDao(context).getCounterHistory(beads).size());
        assertEquals("Are you sure?", dialogTitle(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new CounterHistoryDao(context).getCounterHistory(beads).size());
        assertEquals(1, new CounterHistoryDao(context).getCounterHistory(mala).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_empty_view).getVisibility());
    }
}
