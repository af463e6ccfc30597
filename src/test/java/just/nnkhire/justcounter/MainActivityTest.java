/*
 * Robolectric tests of MainActivity's launch routing. Depending on the stored
 * EULA_SHOWN_IN_VERSION_CODE and is_updated values, it shows a welcome dialog, an update-notes
 * dialog or no dialog, then starts CounterListActivity. The first test also checks that accepting
 * records version code 54 and that launching enqueues a unique UpdateCounterDateWorker job. The
 * last test checks that key_theme "2" switches the default night mode to MODE_NIGHT_YES.
 */
package just.nnkhire.justcounter;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    /**
     * Reads the framework's default preferences, where the launch flags are kept.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void startsAtLauncherAndLandsOnCounterList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Welcome to Just Counter", dialogTitle(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        String landed = nextStartedActivity().getComponent().getClassName();
        System.out.println("Landed on: " + landed);
        assertEquals(CounterListActivity.class.getName(), landed);
        assertTrue(activity.isFinishing());
        // Accepting the dialog stores the current version code, so later launches can compare
        // against it.
        assertEquals(54, prefs().getInt("EULA_SHOWN_IN_VERSION_CODE", 0));
        assertTrue(prefs().getBoolean("is_updated", false));
        // The daily date job is scheduled on start.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("UpdateCounterDateWorker").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains(UpdateCounterDateWorker.class.getName()));
    }

    @Test
    public void olderInstallShowsUpdateNotesThenTheList() {
        // A stored code of 50, below 54, together with is_updated set, selects the update-notes
        // dialog rather than the welcome one.
        prefs().edit().putBoolean("is_updated", true).putInt("EULA_SHOWN_IN_VERSION_CODE", 50).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Updated to v3.0.0 (54) ", dialogTitle(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(CounterListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(54, prefs().getInt("EULA_SHOWN_IN_VERSION_CODE", 0));
    }

    @Test
    public void acceptedInstallGoesStraightToTheListInTheChosenNightMode() {
        // With the current code of 54 already stored, no dialog is shown (latestDialog is null)
        // and the list starts at once.
        prefs().edit().putInt("EULA_SHOWN_IN_VERSION_CODE", 54).commit();
        // The theme is read from the androidx default preferences, so it is written there.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_theme", "2").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(latestDialog());
        assertEquals(CounterListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
