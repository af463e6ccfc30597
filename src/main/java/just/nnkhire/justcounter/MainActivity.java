/*
 * Entry screen: applies night mode, schedules a daily background worker, then uses two stored
 * values to decide whether to open the counter list at once or to show welcome, update-notes or
 * licence dialogs first. Every path that continues stores updatedKey as true and eulaVersionKey as
 * 54 with commit, then opens CounterListActivity and finishes, so the next launch goes straight to
 * the list. Cancelling the licence dialog finishes without storing anything, so the dialogs appear
 * again next time.
 */
package just.nnkhire.justcounter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Once true, the screen shows the update-notes dialog instead of the welcome dialog, as long
     * as the version check below still fails.
     */
    private final String updatedKey = "is_updated";
    /**
     * Holds the version code at which the dialogs were last accepted. Only a stored 54 skips them.
     */
    private final String eulaVersionKey = "EULA_SHOWN_IN_VERSION_CODE";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Uses the same key_theme mapping as the counter list: 0 follows the system, 1 forces day, 2
     * forces night, and other numbers change nothing.
     */
    private void applyTheme() {
        // Set the theme here
        int currentTheme =
                Integer.parseInt(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("key_theme", "0"));
        switch (currentTheme) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTheme();

        setContentView(R.layout.activity_main);

        // These are the default shared preferences, the same file applyTheme reads through the
        // androidx helper.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // Moves every counter to the new day once a day; an existing schedule is kept.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("UpdateCounterDateWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(UpdateCounterDateWorker.class, 1, TimeUnit.DAYS).build());

        // Called after setContentView, so the dialogs appear over this screen's layout.
        showWelcomeDialog();

    }

    /**
     * Non-cancellable licence dialog. Accepting stores both flags and opens the list; cancelling
     * only closes the screen.
     */
    void showEulaDialog() {
        AlertDialog eulaDialog = new MaterialAlertDialogBuilder
                (MainActivity.this, R.style.AppTheme_Dialog)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.refund_policy_title)
                .setCancelable(false)
                .setMessage(R.string.refund_policy_text)
                .setPositiveButton("I Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefsEditor.putBoolean(updatedKey, true);
                        prefsEditor.putInt(eulaVersionKey, 54);
                        // commit writes synchronously, so the values are stored before finish
                        // runs.
                        prefsEditor.commit();
                        dialog.dismiss();
                        // Goto CounterListActivity
                        startActivity(new Intent(MainActivity.this, CounterListActivity.class));
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create();
        // The message view exists only after show, so links are made clickable afterwards. If the
        // view is missing, the error is logged.
        eulaDialog.show();
        try {
            TextView textView = eulaDialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ex) {
            Log.e("MainActivity", "Refund Policy and EULA Dialog Exception\n" + ex);
        }
    }

    /**
     * A stored 54 goes straight to the list. Otherwise updatedKey false shows the welcome dialog
     * and true shows update notes. For example, updatedKey true with 53 stored shows the update
     * dialog.
     */
    void showWelcomeDialog() {
        // If user has already accepted EULA, skip showing welcome dialog and EULA dialog.
        if (prefs.getInt(eulaVersionKey, 0) == 54) {
            startActivity(new Intent(MainActivity.this, CounterListActivity.class));
            finish();
            return;
        }
        if (!prefs.getBoolean(updatedKey, false)) {
            new MaterialAlertDialogBuilder
                    (this, R.style.AppTheme_Dialog)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Welcome to " + getString(R.string.app_name))
                    .setCancelable(false)
                    .setMessage("Thank you for installing " + getString(R.string.app_name) + "\n" +
                            "v3.0.0 (54)")
                    .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The free build records acceptance and moves on, and the Pro build
                            // must pass the licence dialog first. For any other package_name, Next
                            // only closes the dialog.
                            if (
                                    getString(R.string.package_name)
                                            .equals("Just Counter")) {
                                prefsEditor.putBoolean(updatedKey, true);
                                prefsEditor.putInt(eulaVersionKey, 54);
                                prefsEditor.commit();
                                dialog.dismiss();
                                // Goto CounterListActivity
                                startActivity(new Intent(MainActivity.this, CounterListActivity.class));
                                finish();
                            } else if (
                                    getString(R.string.package_name)
                                            .equals("Just Counter Pro")) {
                                showEulaDialog();
                            }
                        }
                    })
                    .show();

        } else {
            // Show changes in this update
            new MaterialAlertDialogBuilder
                    (this, R.style.AppTheme_Dialog)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Updated to v3.0.0 (54) ")
                    .setCancelable(false)
                    .setMessage("New features in this version\n" +
                            getString(R.string.version_changes))
                    .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefsEditor.putBoolean(updatedKey, true);
                            prefsEditor.putInt(eulaVersionKey, 54);
                            prefsEditor.commit();
                            dialog.dismiss();
                            startActivity(new Intent(MainActivity.this, CounterListActivity.class));
                            finish();
                        }
                    })
                    .show();
        }
    }
}
