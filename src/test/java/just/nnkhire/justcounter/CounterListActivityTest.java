/*
 * Robolectric tests for the counter list screen. Each test seeds data through AppTest helpers and
 * legacy preference values, launches CounterListActivity, then checks its dialogs, RecyclerView
 * rows, started intents and back handling. launchWithCounters marks the legacy data as already
 * migrated before launching. The first test leaves that flag unset, which leads to the naming
 * dialog instead. row() forces a measure and layout so the list has bound children to read, and
 * text() reads one TextView out of such a row.
 */
package just.nnkhire.justcounter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterV2;
import util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CounterListActivityTest extends AppTest {

    private CounterListActivity launchWithCounters() {
        // Setting hasMigratedToDb makes the launch use counters already in the database. The runs
        // value of 3 is the usage count the About dialog reports in the menu test.
        legacyPrefs().edit().putBoolean("hasMigratedToDb", true).putInt("runs", 3).commit();
        return Robolectric.buildActivity(CounterListActivity.class).setup().get();
    }

    private View row(CounterListActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view_counters);
        // Robolectric does not lay views out on its own. An exact 1080x1920 measure and layout
        // makes the adapter bind rows, so getChildAt can return one. The position is a child
        // index, so it only reaches rows that fit on that screen.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstCounterIsCreatedFromLegacyCounts() {
        // The legacy counts are stored as strings. Because hasMigratedToDb is absent here, the
        // activity asks for a name and builds counter 1 from these three values.
        legacyPrefs().edit().putString("bigCount", "12").putString("bigLifetimeCount", "30").putString("bigTodaysCount", "5").commit();
        CounterListActivity activity = Robolectric.buildActivity(CounterListActivity.class).setup().get();
        assertEquals("Give a name to your counter", dialogTitle(latestDialog()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_empty_view).getVisibility());

        EditText name = latestDialog().findViewById(R.id.edittext_counter_name);
        // Saving with an empty name puts an error on the field and leaves the dialog open.
        latestDialog().findViewById(R.id.button_save).performClick();
        assertNotNull(name.getError());
        assertTrue(latestDialog().isShowing());

        name.setText("Beads");
        latestDialog().findViewById(R.id.button_save).performClick();
        // idle lets the queued save finish before the database is read back.
        idle();
        assertFalse(latestDialog().isShowing());
        CounterV2 counter = new CounterDao(context).getCounter(1);
        assertEquals("Beads", counter.getName());
        assertEquals("12", counter.getCount());
        assertEquals("30", counter.getLifetimeCount());
        assertEquals("5", counter.getTodaysCount());
        // Cycle length is not among the legacy keys, so 108 is the value the migrated counter
        // receives without one.
        assertEquals("108", counter.getCycleLength());
        assertTrue(legacyPrefs().getBoolean("hasMigratedToDb", false));
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_empty_view).getVisibility());
    }

    @Test
    public void rowsShowCountsAndOpenTheCounterOrItsEditor() {
        // The date is set to now so the row's date text must equal today's date in "d MMM yyyy"
        // form.
        long id = addCounter("Beads", "250", "1000", "250", AppUtils.formatDateTime(new Date()), "108");
        CounterListActivity activity = launchWithCounters();
        View row = row(activity, 0);
        assertEquals("Beads", text(row, R.id.recycler_view_counter_name_text));
        assertEquals(new java.text.SimpleDateFormat("d MMM yyyy").format(new Date()), text(row, R.id.recycler_view_counter_date_text));
        assertEquals("250", text(row, R.id.recycler_view_counter_all_count_text));
        // A lifetime of 1000 is shown with grouping as "1,000".
        assertEquals("1,000", text(row, R.id.recycler_view_counter_digits_after_point_count_text));
        assertEquals("108 ×", text(row, R.id.recycler_view_counter_todays_cycle_length_text));
        // The averages agree with the counts divided by the cycle length of 108 and rounded down.
        // Today: 250/108 is about 2.31, giving 2. Lifetime: 1000/108 is about 9.26, giving 9.
        assertEquals("2", text(row, R.id.recycler_view_counter_todays_average_text));
        assertEquals("9", text(row, R.id.recycler_view_counter_lifetime_average_text));

        // A short click starts CounterActivity with COUNTER_ID, and a long click starts
        // UpdateCounterActivity with counterIdToBeUpdated. Both carry the id returned by
        // addCounter.
        row.performClick();
        Intent open = nextStartedActivity();
        assertEquals(CounterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("COUNTER_ID", -1));
        row.performLongClick();
        Intent edit = nextStartedActivity();
        assertEquals(UpdateCounterActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("counterIdToBeUpdated", -1));
    }

    @Test
    public void zeroCycleRowAsksForAValidCycleLength() {
        // A cycle length of "0" cannot be divided by. The row shows "---" instead of an average,
        // and a dialog appears whose positive button opens the editor.
        addCounter("Broken", "5", "5", "5", AppUtils.formatDateTime(new Date()), "0");
        View row = row(launchWithCounters(), 0);
        assertEquals("---", text(row, R.id.recycler_view_counter_todays_average_text));
        assertEquals("Invalid cycle length", dialogTitle(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(UpdateCounterActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensHistoryBackupAboutContactAndShare() {
        addCounter("Beads", "1", "1", "1", AppUtils.formatDateTime(new Date()), "108");
        CounterListActivity activity = launchWithCounters();
        selectMenu(activity, R.id.menu_history);
        assertEquals(CounterHistoryActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        selectMenu(activity, R.id.menu_backup_restore);
        assertEquals(BackupRestoreActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        selectMenu(activity, R.id.menu_about);
        // The About message includes the runs count of 3 written by launchWithCounters.
        assertTrue(dialogMessage(latestDialog()).contains("You have used this app for 3 times."));
        selectMenu(activity, R.id.menu_contact_us);
        assertEquals("Please share your feedback!", dialogTitle(latestDialog()));
        selectMenu(activity, R.id.menu_share_this_app);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser, and the actual send intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Just Digital Counter"));
    }

    @Test
    public void addButtonOffersThePaidAppAndBackMustBePressedTwice() {
        addCounter("Beads", "1", "1", "1", AppUtils.formatDateTime(new Date()), "108");
        CounterListActivity activity = launchWithCounters();
        // referProVersion is called directly as a click handler with a null view. idle then lets
        // the dialog appear.
        activity.referProVersion(null);
        idle();
        assertEquals("Get the Just Counter Pro app for additional features", dialogTitle(latestDialog()));

        // The first back press leaves the activity open. Only the second press in a row finishes
        // it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
