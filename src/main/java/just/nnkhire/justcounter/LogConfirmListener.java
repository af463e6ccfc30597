/*
 * Handles the confirm button of the manual-log confirmation: it passes the counter id, the chosen
 * date string, the session date and the count to the repository's decrementCountOnDate, redraws
 * the activity without feedback, and closes the log dialog.
 */
package just.nnkhire.justcounter;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.math.BigInteger;

class LogConfirmListener implements DialogInterface.OnClickListener {
    final CounterActivity activity;
    final String date;
    final BigInteger count;
    final AlertDialog dialog;
    final EditText input;

    LogConfirmListener(CounterActivity activity, String date, BigInteger count, AlertDialog dialog, EditText input) {
        this.activity = activity;
        this.date = date;
        this.count = count;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface confirmDialog, int which) {
        try {
            activity.updateCounts(activity.counterRepository.decrementCountOnDate(activity.counterId, date, activity.sessionDate, count), false);
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The exception message is shown on the input field, and the log dialog stays open.
            input.setError(e.getMessage());
        } catch (Exception e) {
            Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }
}
