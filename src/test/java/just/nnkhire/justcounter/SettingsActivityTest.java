/*
 * Tests SettingsActivity for a single counter opened with COUNTER_ID. openSettings returns the
 * PreferenceFragmentCompat in the settings container so preferences can be driven directly. Edits
 * are then checked through CounterDao and CounterHistoryDao: the name and cycle length on the
 * counter row, the name on its history, and the haptic flags. Bad cycle sizes are refused with a
 * toast, and choosing a theme colour shows the paid-app dialog while the stored colour stays
 * "Default".
 */
package just.nnkhire.justcounter;

import android.content.Intent;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterHistoryDao;
import just.nnkhire.justcounter.data.CounterHistoryV2;
import just.nnkhire.justcounter.data.CounterV2;
import util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsActivityTest extends AppTest {

    private PreferenceFragmentCompat openSettings(long id) {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("COUNTER_ID", id);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // idle lets the activity's pending work run before the fragment is looked up.
        idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_settings_container);
    }

    /** What the preference's own editor does: ask the change listener, then store the value. */
    private static boolean edit(EditTextPreference preference, String value) {
        // A false return is what the refusal tests assert. Skipping setText means a rejected value
        // never reaches the preference.
        if (!preference.callChangeListener(value)) return false;
        preference.setText(value);
        idle();
        return true;
    }

    @Test
    public void changesAreWrittenToTheCounterRowAndItsHistory() {
        long id = addCounter("Beads", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        // The history row carries the old name, and the test later expects the rename to reach it
        // too.
        new CounterHistoryDao(context).insertHistory(new CounterHistoryV2(0, id, "Beads", "2026-01-02", "3", "3", "3", "108", "Default", "00:00:00"));
        PreferenceFragmentCompat settings = openSettings(id);

        ListPreference theme = settings.findPreference("key_theme");
        assertEquals("System default", theme.getSummary().toString());
        // The value "2" is summarised as "Dark", the same value MainActivityTest maps to night
        // mode.
        theme.setValue("2");
        idle();
        assertEquals("Dark", theme.getSummary().toString());

        assertTrue(edit(settings.findPreference("key_target_multiplier"), "27"));
        assertTrue(edit(settings.findPreference("key_counter_name"), "Rosary"));
        ((SwitchPreferenceCompat) settings.findPreference("key_regular_haptic_feedback")).setChecked(false);
        idle();
        CounterV2 counter = new CounterDao(context).getCounter(id);
        assertEquals("27", counter.getCycleLength());
        assertEquals("Rosary", counter.getName());
        assertEquals(0, counter.getIsRegularHapticFeedbackEnabled());
        assertEquals(1, counter.getIsSpecialHapticFeedbackEnabled());
        assertEquals("Rosary", new CounterHistoryDao(context).getCounterHistory(id).get(0).getCounterName());

        // The toolbar's up arrow finishes the activity.
        tapToolbarArrow((SettingsActivity) settings.requireActivity());
        assertTrue(settings.requireActivity().isFinishing());
    }

    @Test
    public void cycleSizeRefusesZeroAndNonNumbers() {
        long id = addCounter("Beads", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        EditTextPreference cycle = openSettings(id).findPreference("key_target_multiplier");
        // "0" is refused with the non-zero toast and "many" with the number toast. The stored
        // cycle length stays 108 after both.
        assertFalse(edit(cycle, "0"));
        assertEquals("0 cannot be set,\nPlease enter a non-zero value", ShadowToast.getTextOfLatestToast());
        assertFalse(edit(cycle, "many"));
        assertEquals("Please enter a number", ShadowToast.getTextOfLatestToast());
        assertEquals("108", new CounterDao(context).getCounter(id).getCycleLength());
    }

    @Test
    public void themeColourOffersThePaidAppAndKeepsTheDefaultColour() {
        long id = addCounter("Beads", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        ListPreference colour = openSettings(id).findPreference("key_theme_color");
        // Picking "Red" shows the paid-app dialog instead of being saved, so the counter keeps
        // "Default".
        colour.setValue("Red");
        idle();
        assertEquals("Get the Just Counter Pro app for additional features", dialogTitle(latestDialog()));
        assertEquals("Default", new CounterDao(context).getCounter(id).getThemeColor());
    }
}
