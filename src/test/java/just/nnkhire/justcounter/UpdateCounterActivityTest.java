/*
 * Tests the counter editor opened with counterIdToBeUpdated. It loads the counter's name into
 * txt_input and hides the delete button. On save it trims the name, checks the cycle length,
 * writes both to the counter and its history, and finishes. An invalid field gets an error and
 * nothing is written. The last test removes a counter through CounterDao directly, not through the
 * screen.
 */
package just.nnkhire.justcounter;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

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

public class UpdateCounterActivityTest extends AppTest {

    private UpdateCounterActivity open(long id) {
        Intent intent = new Intent(context, UpdateCounterActivity.class).putExtra("counterIdToBeUpdated", id);
        return Robolectric.buildActivity(UpdateCounterActivity.class, intent).setup().get();
    }

    @Test
    public void savesNameAndCycleSizeAndHidesDelete() {
        long id = addCounter("Beads", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        new CounterHistoryDao(context).insertHistory(new CounterHistoryV2(0, id, "Beads", "2026-01-02", "3", "3", "3", "108", "Default", "00:00:00"));
        UpdateCounterActivity activity = open(id);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());
        // Saving is reachable from the toolbar menu as well as from btn_save.
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save));
        assertEquals("Beads", ((EditText) activity.findViewById(R.id.txt_input)).getText().toString());

        ((EditText) activity.findViewById(R.id.txt_input)).setText(" Rosary ");
        ((EditText) activity.findViewById(R.id.cycle_length_input)).setText("33");
        // " Rosary " must be stored as "Rosary", so the name is trimmed. The count stays 5 because
        // only the name and cycle length change.
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        CounterV2 counter = new CounterDao(context).getCounter(id);
        assertEquals("Rosary", counter.getName());
        assertEquals("33", counter.getCycleLength());
        assertEquals("5", counter.getCount());
        // The new cycle length also reaches the counter's existing history row.
        assertEquals("33", new CounterHistoryDao(context).getCounterHistory(id).get(0).getCycleLength());
    }

    @Test
    public void emptyNameAndCycleBelowOneAreRefusedOnTheField() {
        long id = addCounter("Beads", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        UpdateCounterActivity activity = open(id);
        EditText name = activity.findViewById(R.id.txt_input);
        EditText cycle = activity.findViewById(R.id.cycle_length_input);
        // A blank name is treated as empty and sets an error on the name field.
        name.setText("  ");
        activity.findViewById(R.id.btn_save).performClick();
        assertNotNull(name.getError());
        name.setText("Rosary");
        // Zero, a negative and a decimal are each refused. Clearing the error before every try
        // makes each assertion depend on that input alone.
        for (String invalid : new String[]{"0", "-3", "1.5"}) {
            cycle.setError(null);
            cycle.setText(invalid);
            activity.findViewById(R.id.btn_save).performClick();
            assertNotNull(invalid, cycle.getError());
        }
        // None of the attempts saved: the activity stays open and the name is still "Beads".
        assertFalse(activity.isFinishing());
        assertEquals("Beads", new CounterDao(context).getCounter(id).getName());
    }

    @Test
    public void deleteCounterRemovesOnlyThatCounter() {
        long beads = addCounter("Beads", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        long mala = addCounter("Mala", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        CounterDao counters = new CounterDao(context);
        // deleteCounter returns the number of rows removed, 1 here, and the other counter is still
        // present.
        assertEquals(1, counters.deleteCounter(beads));
        assertNull(counters.getCounter(beads));
        assertNotNull(counters.getCounter(mala));
    }
}
