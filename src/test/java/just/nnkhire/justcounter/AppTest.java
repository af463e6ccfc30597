/*
 * Base class for the app's Robolectric tests. Before each test it closes and clears the backup
 * manager singleton and installs a WorkManager that runs its tasks inline, so each test starts
 * without the previous test's open databases. Subclasses seed counters with addCounter and drive
 * the screens with the menu, dialog and toolbar helpers. The helpers that act on the UI idle the
 * main looper afterwards, so posted work has run before any assertion. waitFor covers work the app
 * does on its own threads.
 */
package just.nnkhire.justcounter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import just.nnkhire.justcounter.data.BackupManager;
import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterV2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: a fresh database and WorkManager for each test, and small UI helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The Robolectric application, reassigned in resetAppState before each test. The prefs and
     * counter helpers work through it.
     */
    protected Context context;

    @Before
    public void resetAppState() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Both singletons are static and outlive a test's application: replace them.
        Field instance = BackupManager.class.getDeclaredField("instance");
        // setAccessible lets reflection read and write the field whatever its declared access.
        instance.setAccessible(true);
        BackupManager old = (BackupManager) instance.get(null);
        // The old instance's database is closed before the field is cleared, so it is not left
        // open while the next instance is in use.
        if (old != null) old.getDatabase().close();
        instance.set(null, null);
        WorkManagerImpl oldWork = WorkManagerImpl.getInstance();
        if (oldWork != null) oldWork.getWorkDatabase().close();
        // Both executors run each task on the calling thread, so work enqueued during a test runs
        // before the enqueue call returns.
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManagerImpl.getInstance return this new manager, bound to the
        // current test's application.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    protected SharedPreferences legacyPrefs() {
        // Subclasses write flags into this prefs file before they launch a screen.
        return context.getSharedPreferences("JCsavedCount", Context.MODE_PRIVATE);
    }

    protected long addCounter(String name, String count, String lifetime, String today, String date, String cycle) {
        // The id -1 is passed in, and the id the insert returns comes back for later lookups.
        // Arguments map in order to count, lifetime count, today's count, date and cycle. The
        // fields after cycle are always 1, 1, "Default" and "00:00:00".
        return new CounterDao(context).insertNewCounter(
                new CounterV2(-1, name, count, lifetime, today, date, cycle, 1, 1, "Default", "00:00:00"));
    }

    protected static void idle() {
        // Runs everything that is currently posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    protected static AlertDialog latestDialog() {
        // Casts to the AppCompat AlertDialog. A platform dialog shown last would throw
        // ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String dialogTitle(AlertDialog dialog) {
        // R.id.alertTitle is the title view in the AppCompat alert layout.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    protected static void press(AlertDialog dialog, int which) {
        // Clicking and then idling means the button's listener, and anything it posts, has run
        // before the caller asserts.
        dialog.getButton(which).performClick();
        idle();
    }

    /** Picks an item from the menu the activity put on its action bar or toolbar. */
    protected static void selectMenu(AppCompatActivity activity, int itemId) {
        // Idling first lets the menu the activity creates be in place before the lookup.
        idle();
        Toolbar bar = activity.findViewById(R.id.toolbar);
        // Screens without their own R.id.toolbar fall back to the AppCompat action bar view.
        if (bar == null) bar = activity.findViewById(R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(itemId);
        assertNotNull("menu item missing", item);
        // The item is passed straight to onOptionsItemSelected rather than clicked, so no menu
        // popup is involved.
        activity.onOptionsItemSelected(item);
        idle();
    }

    /** Taps the navigation (back arrow) button of the activity's toolbar. */
    protected static void tapToolbarArrow(AppCompatActivity activity) {
        Toolbar bar = activity.findViewById(R.id.toolbar);
        // The first ImageButton child found is taken as the navigation button.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("toolbar has no navigation button");
    }

    protected Intent nextStartedActivity() {
        // Each call takes one intent from the queue of started activities, so successive calls
        // return the starts in order and then null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for work that the app runs on its own threads, running posted main-thread work too. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round.
        // The assert after the loop reports the timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
