/*
 * Edits one counter's name and cycle length. onCreate reads the counter id from the launching
 * Intent, loads that counter through CounterDao and fills the two inputs. It also binds the
 * toolbar save and cancel items, the save button and the delete button. updateCounter validates
 * the inputs, builds a CounterV2 that copies every other field of the loaded counter, writes it
 * with updateCounter and closes the screen. The delete button is shown or hidden by the app name
 * string, and it asks for confirmation before removing the counter by the same id.
 */
package just.nnkhire.justcounter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.math.BigInteger;
import java.util.Objects;

import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterV2;

public class UpdateCounterActivity extends AppCompatActivity {

    private static final String TAG = UpdateCounterActivity.class.getSimpleName();

    private CounterDao counterRepository;

    /**
     * Read from the "counterIdToBeUpdated" extra, with -1 as the default when the extra is absent.
     */
    private long counterIdToUpdate;

    /**
     * Loaded in onCreate. updateCounter and the delete dialog both read its fields, so it must be
     * set before either runs.
     */
    private CounterV2 counter;

    private EditText nameInput;
    private EditText cycleLengthInput;

    private void updateCounter() {
        try {
            String name = nameInput.getText().toString().trim();
            String cycleLength = cycleLengthInput.getText().toString().trim();

            // The name is trimmed first, so an all-space name counts as empty. An empty name sets
            // an error on the field and nothing is saved.
            if (name.equals("")) {
                nameInput.setError("Type here the name of your counter");
            } else {
                // Cycle length must be a whole number of at least 1
                try {
                    // BigInteger accepts only whole numbers with an optional sign, so "1.5" and
                    // "abc" fail parsing, while "0" and "-3" fail the range check. Both paths
                    // reach the catch, which sets the field error and returns without saving; "12"
                    // passes.
                    BigInteger cycleLengthValue = new BigInteger(cycleLength);
                    if ( cycleLengthValue.compareTo(BigInteger.ZERO) <= 0 ) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    cycleLengthInput.setError("Given cycle length value is invalid. " +
                            "Cycle length should be a valid number greater than or equal to 1.");
                    return;
                }
                // Only the name and cycle length come from the inputs, and the trimmed text is
                // stored as the cycle length. The id, counts, date, haptic flags, theme color and
                // total time are copied unchanged from the loaded counter.
                CounterV2 updatedCounter = new CounterV2(

                        counter.getId(),
                        name,
                        counter.getCount(),
                        counter.getLifetimeCount(),
                        counter.getTodaysCount(),

                        counter.getDateUpdated(),
                        cycleLength,

                        counter.getIsRegularHapticFeedbackEnabled(),
                        counter.getIsSpecialHapticFeedbackEnabled(),

                        counter.getThemeColor(),
                        counter.getTotalTimeSpent()
                );

                int rowsUpdated = counterRepository.updateCounter(updatedCounter);
                Log.i(TAG, "updateCounter: counters updated = "
                        + rowsUpdated
                        + "counterId = "
                        + updatedCounter.getId()
                );

                // finish runs only after the update call returns. If anything throws, the outer
                // catch logs it and the screen stays open with the entered values.
                finish();
            }

        } catch (Exception e) {
            Log.e(TAG, "updateCounter: Exception\n" +
                    e
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_counter);

        counterRepository = new CounterDao(this);

        if (getIntent() != null) {
            // This key matches the one CounterListAdapter puts in its invalid cycle length dialog.
            counterIdToUpdate = getIntent().getLongExtra("counterIdToBeUpdated", -1);
        }
        if (counterIdToUpdate <= -1) {
            Toast.makeText(this, "Please long press on a counter in the list to edit it", Toast.LENGTH_SHORT).show();
            finish();
        }

        counter = counterRepository.getCounter(counterIdToUpdate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        nameInput = findViewById(R.id.txt_input);
        cycleLengthInput = findViewById(R.id.cycle_length_input);
        Button saveButton = findViewById(R.id.btn_save);
        Button deleteButton = findViewById(R.id.btn_delete);

        nameInput.setText(counter.getName());
        cycleLengthInput.setText(counter.getCycleLength());

        // The delete button is hidden when the app name equals this value. The click handler below
        // deletes only when the name equals a different value.
        if ( Objects.equals(getString(R.string.app_name), "Just Counter") ) {
            deleteButton.setVisibility(View.GONE);
        }

        toolbar.setTitle("Update " + counter.getName());
        toolbar.setNavigationIcon(R.drawable.ic_baseline_cancel_24);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.fragment_counter_add_update_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save) {
                updateCounter();
            }
            else if (item.getItemId() == R.id.action_cancel) {
                finish();
            }
            // Returning false leaves the menu item event marked as not handled.
            return false;
        });

        saveButton.setOnClickListener(v -> updateCounter());

        deleteButton.setOnClickListener(view -> {
            if ( Objects.equals(getString(R.string.app_name), "Just Counter Pro") ) {
                // Deleting needs confirmation. The positive button removes the counter by its id
                // and closes the screen, while Cancel has no listener and only dismisses the
                // dialog.
                new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded)
                        .setTitle("Delete " + counter.getName())
                        .setMessage("This action cannot be undone")
                        .setPositiveButton("Delete", (dialogInterface, which) -> {
                            counterRepository.deleteCounter(counterIdToUpdate);
                            finish();
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });

    }

}
