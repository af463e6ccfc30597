/*
 * A WorkManager worker that passes the current time to CounterDao.updateAllCountersDate. doWork
 * starts a separate thread for that call and returns success at once, without waiting for the
 * thread to finish. Errors inside the thread are only logged.
 */
package just.nnkhire.justcounter;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;

import just.nnkhire.justcounter.data.CounterDao;

public class UpdateCounterDateWorker extends Worker {

    private static final String TAG = UpdateCounterDateWorker.class.getSimpleName();
    private final CounterDao counterRepository;

    public UpdateCounterDateWorker(Context context, WorkerParameters params) {
        super(context, params);
        counterRepository = new CounterDao(context);
    }

    private void updateCounterDates () {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The time is taken when the thread runs, not when doWork was called.
                    counterRepository.updateAllCountersDate(Calendar.getInstance().getTime());
                    Log.i(TAG, "updateTheDatesOnTheCounters: run: Counter Dates updated");
                } catch (Exception e) {
                    Log.e(TAG, "updateTheDatesOnTheCounters: run: Exception " + e);
                }
            }
        }).start();
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            Log.i(TAG, "doWork: running!");
            updateCounterDates();
        } catch (Exception e) {
            Log.e(TAG, "doWork: Exception " + e);
            // Failure is returned only if starting the thread throws. Errors in the update itself
            // are caught inside the thread and never reach this catch.
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();
    }

}
