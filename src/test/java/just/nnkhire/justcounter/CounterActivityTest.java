/*
 * Tests the single-counter screen: the plus and minus buttons, vibration lengths, the sound on
 * completing a cycle, counting with the volume keys, and archiving the previous day on rollover.
 * It also covers the manual increment and log dialogs, the reset menu items and the menu's
 * navigation. Each test starts from a counter "Beads" with count 1, lifetime count 10, today's
 * count 1 and cycle 3. Before that, the legacy prefs flag is stored and a media info provider that
 * records every sound loaded is installed.
 */
package just.nnkhire.justcounter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterHistoryDao;
import just.nnkhire.justcounter.data.CounterHistoryV2;
import just.nnkhire.justcounter.data.CounterV2;
import util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CounterActivityTest extends AppTest {

    /**
     * The counter the screen is launched for. The rollover test replaces it with its own counter.
     */
    private long id;
    /**
     * Filled by the media info provider, so its size counts the sounds loaded.
     */
    private final List<DataSource> soundsLoaded = new ArrayList<>();

    @Before
    public void addCounterOpenedFromTheList() {
        // commit writes synchronously, so the flag is stored before any screen reads the prefs.
        legacyPrefs().edit().putBoolean("hasMigratedToDb", true).commit();
        // Robolectric's MediaPlayer needs media info for each data source. Every source gets a 200
        // ms duration and no preparation delay, and is recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            soundsLoaded.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        id = addCounter("Beads", "1", "10", "1", AppUtils.formatDateTime(new Date()), "3");
    }

    private CounterActivity launch() {
        Intent intent = new Intent(context, CounterActivity.class).putExtra("COUNTER_ID", id);
        return Robolectric.buildActivity(CounterActivity.class, intent).setup().get();
    }

    private CounterV2 counter() {
        // Reads the stored counter on each call, so assertions see database values rather than the
        // screen's copy.
        return new CounterDao(context).getCounter(id);
    }

    private static String text(CounterActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private long lastVibration() {
        // The duration of the most recent vibration, as recorded by Robolectric's Vibrator shadow.
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void plusAddsMinusTakesAwayAndACompletedCycleRingsAndVibratesLong() throws Exception {
        CounterActivity activity = launch();
        // First plus press: count 1 to 2 and lifetime 10 to 11, with a 70 ms vibration. The cycle
        // of 3 is not reached, so no sound is loaded.
        activity.findViewById(R.id.fab1).performClick();
        assertEquals("2", counter().getTodaysCount());
        assertEquals("11", counter().getLifetimeCount());
        assertEquals(70, lastVibration());
        assertTrue(soundsLoaded.isEmpty());

        // Second plus press: today's count 3 fills a cycle of 3. The cycle display wraps to 0,
        // today's cycles become 3/3 = 1, and lifetime cycles 12/3 = 4. The vibration is 1000 ms
        // and one sound is loaded.
        activity.findViewById(R.id.fab1).performClick();
        assertEquals("3", text(activity, R.id.todaysCount));
        assertEquals("0", text(activity, R.id.cycle));
        assertEquals("1", text(activity, R.id.todaysCycles));
        assertEquals("4", text(activity, R.id.lifetimeCycles));
        assertEquals(1000, lastVibration());
        assertEquals(1, soundsLoaded.size());
        // cycleSound is read by reflection to check that the completion sound is playing.
        Field player = CounterActivity.class.getDeclaredField("cycleSound");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(activity)).isPlaying());

        // Minus press: today's count 3 to 2, and the cycle display shows 2 of 3.
        activity.findViewById(R.id.fab2).performClick();
        assertEquals("2", counter().getTodaysCount());
        assertEquals("2", text(activity, R.id.cycle));
    }

    @Test
    public void tenthCountVibratesLongerThanAPlainCount() {
        // A cycle of 108 keeps ten presses from completing a cycle. After the reset, today's count
        // starts at 0, as the count of 10 after ten presses confirms.
        new CounterDao(context).setSettings(id, 1, 1, "108", "Default", "Beads");
        new CounterDao(context).resetCounterCount(id, false, false, true);
        CounterActivity activity = launch();
        for (int i = 0; i < 9; i++) activity.findViewById(R.id.fab1).performClick();
        // Each of the first nine presses vibrates 70 ms, and the tenth vibrates 100 ms.
        assertEquals(70, lastVibration());
        activity.findViewById(R.id.fab1).performClick();
        assertEquals("10", counter().getTodaysCount());
        assertEquals(100, lastVibration());
    }

    @Test
    public void toggleHandsCountingToTheVolumeKeys() {
        CounterActivity activity = launch();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // While the toggle is checked, the volume key is not consumed and the count stays at 1.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertEquals("1", counter().getTodaysCount());

        ((ToggleButton) activity.findViewById(R.id.volumeKeysToggle)).setChecked(false);
        assertFalse(activity.findViewById(R.id.fab1).isClickable());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals("2", counter().getTodaysCount());
    }

    @Test
    public void dayRolloverArchivesYesterdayIntoHistory() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A counter dated yesterday with today's count 7. Opening the screen sets today's count to
        // 0 and writes 7 into yesterday's history row.
        id = addCounter("Mala", "7", "40", "7", AppUtils.formatDateTime(yesterday.getTime()), "108");
        CounterActivity activity = launch();
        assertEquals("0", counter().getTodaysCount());
        assertEquals("0", text(activity, R.id.todaysCount));
        List<CounterHistoryV2> archived = new CounterHistoryDao(context).getCounterHistoryOnDate(id, yesterday.getTime());
        assertEquals("7", archived.get(0).getTodaysCount());
    }

    @Test
    public void incrementManuallyAddsTheTypedNumberAndEmptyAddsNothing() {
        CounterActivity activity = launch();
        selectMenu(activity, R.id.increment_counter_manually);
        // With an empty input, the positive button adds nothing and the count stays at 1.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", counter().getTodaysCount());

        selectMenu(activity, R.id.increment_counter_manually);
        ((EditText) latestDialog().findViewById(R.id.manualcountinput)).setText("25");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("26", counter().getTodaysCount());
        assertEquals("26", counter().getCount());
    }

    @Test
    public void logDataManuallyAddsToThatDayAndRefusesTooLargeNegativesAndNonNumbers() {
        CounterActivity activity = launch();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        selectMenu(activity, R.id.log_manually);
        androidx.appcompat.app.AlertDialog logDialog = latestDialog();
        ((DatePicker) logDialog.findViewById(R.id.date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        EditText count = logDialog.findViewById(R.id.count);

        // Input that is not a number sets an error on the field, and no confirmation follows.
        count.setText("abc");
        logDialog.findViewById(R.id.ok).performClick();
        assertNotNull(count.getError());

        count.setText("4");
        // With 4, OK opens a confirmation. Accepting it closes the log dialog and raises the
        // lifetime count 10 to 14. Today's count stays 1, and that day's history shows 4.
        logDialog.findViewById(R.id.ok).performClick();
        idle();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(logDialog.isShowing());
        assertEquals("14", counter().getLifetimeCount());
        assertEquals("1", counter().getTodaysCount());
        assertEquals("4", new CounterHistoryDao(context).getCounterHistoryOnDate(id, day.getTime()).get(0).getTodaysCount());

        selectMenu(activity, R.id.log_manually);
        logDialog = latestDialog();
        ((DatePicker) logDialog.findViewById(R.id.date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        count = logDialog.findViewById(R.id.count);
        // Logging -5 against that day's 4 would go below zero. After confirmation, the field shows
        // a "Cannot subtract 5" error, the dialog stays open and the lifetime count stays 14.
        count.setText("-5");
        logDialog.findViewById(R.id.ok).performClick();
        idle();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(count.getError().toString().startsWith("Cannot subtract 5"));
        assertTrue(logDialog.isShowing());
        assertEquals("14", counter().getLifetimeCount());
    }

    @Test
    public void eachResetClearsItsCountsOnlyAfterConfirmation() {
        CounterActivity activity = launch();
        CounterDao counters = new CounterDao(context);
        // Adding 4 gives count 5, today's count 5 and lifetime count 14.
        counters.incrementCount(id, java.math.BigInteger.valueOf(4), new Date());

        selectMenu(activity, R.id.reset);
        // The negative button cancels, so the count stays at 5.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("5", counter().getCount());
        selectMenu(activity, R.id.reset);
        // A confirmed reset zeroes only the count, and the lifetime count of 14 stays.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", counter().getCount());
        assertEquals("14", counter().getLifetimeCount());

        // Resetting the lifetime count leaves today's count at 5.
        selectMenu(activity, R.id.reset_lifetime_count);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", counter().getLifetimeCount());
        assertEquals("5", counter().getTodaysCount());

        selectMenu(activity, R.id.reset_today_count);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", counter().getTodaysCount());

        // Adding 6 first means reset all has non-zero values to clear, and it must zero all three
        // counts and the lifetime shown on screen.
        counters.incrementCount(id, java.math.BigInteger.valueOf(6), new Date());
        selectMenu(activity, R.id.reset_all_counts);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        CounterV2 reset = counter();
        assertEquals("0", reset.getCount());
        assertEquals("0", reset.getLifetimeCount());
        assertEquals("0", reset.getTodaysCount());
        assertEquals("0", text(activity, R.id.lifetimeCount));
    }

    @Test
    public void menuOpensSettingsHistoryAndSharesTheApp() {
        CounterActivity activity = launch();
        selectMenu(activity, R.id.action_settings);
        // Settings is started with the same COUNTER_ID extra, and so is history below.
        Intent settings = nextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(id, settings.getLongExtra("COUNTER_ID", -1));
        selectMenu(activity, R.id.view_history);
        assertEquals(id, nextStartedActivity().getLongExtra("COUNTER_ID", -1));
        // Share starts a chooser wrapping an ACTION_SEND intent. The final null shows no other
        // activity was started.
        selectMenu(activity, R.id.action_share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertNull(nextStartedActivity());
    }
}
