/*
 * Main screen that lists all counters. onCreate sets the action-bar background and night mode, and
 * opens CounterDao and the JCsavedCount preferences. When needed it runs migrateToDb, which turns
 * counts saved in preferences into a first database counter once the user names it.
 * refreshCounters moves every counter to today's date and refills the counters list that the
 * adapter wraps; onResume calls it again so changes made in other screens appear. A tap opens
 * CounterActivity and a long press opens UpdateCounterActivity, both keyed by counter id; back
 * must be pressed twice within two seconds to exit.
 */
package just.nnkhire.justcounter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterV2;
import util.AppUtils;

public class CounterListActivity extends AppCompatActivity implements CounterListAdapter.CounterClickListener {

    private RecyclerView counterRecycler;
    TextView emptyView;
    private CounterListAdapter counterAdapter;
    /**
     * This is the same instance passed to CounterListAdapter. refreshCounters refills it in place,
     * and callers then call notifyDataSetChanged.
     */
    private List counters = new ArrayList();
    private CounterDao counterDb;
    LinearLayout rootLayout;
    private String logTag = CounterListActivity.class.getSimpleName();
    private SharedPreferences prefs;
    /**
     * Editor for the JCsavedCount file. The migration writes the hasMigratedToDb flag through it.
     */
    private SharedPreferences.Editor prefsEditor;
    boolean hasMigratedToDb;
    /**
     * Set by a first back press and cleared by a task posted to run two seconds later.
     */
    boolean backPressedOnce = false;

    /**
     * Maps key_theme: "0" follows the system, "1" forces day and "2" forces night. Any other
     * number leaves the current mode unchanged, and a non-numeric value throws
     * NumberFormatException.
     */
    private void applyThemeFromPrefs() {
        // Set the theme here
        int currentTheme =
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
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

    /**
     * Written by the save button in the migration dialog from the text the user typed.
     */
    private String newCounterName = "";

    /**
     * Reads the stored counts, converts the saved date from the storage format to the display
     * format, and then shows a name dialog. The counter row is inserted only when the user saves a
     * non-empty name. An exception during reading or parsing is logged and stops the method before
     * the dialog appears.
     */
    private void migrateToDb() {
        try {
            SharedPreferences p = PreferenceManager
                    .getDefaultSharedPreferences(this);
            int count = prefs.getInt("count", 0);
            int lifeTimeCount = prefs.getInt("lifetimecount", 0);
            int todaysCount = prefs.getInt("todayscount", 0);
            // Each string key wins over its int key. If only "count" holds 42, bigCount becomes
            // 42; if neither is stored, it becomes 0.
            BigInteger bigCount = new BigInteger(prefs.getString("bigCount", String.valueOf(count)));
            BigInteger bigLifetimeCount = new BigInteger(prefs.getString("bigLifetimeCount", String.valueOf(lifeTimeCount)));
            BigInteger bigTodaysCount = new BigInteger(prefs.getString("bigTodaysCount", String.valueOf(todaysCount)));
            final boolean regularHaptic = p.getBoolean("key_regular_haptic_feedback", true);
            final boolean specialHaptic = p.getBoolean("key_special_haptic_feedback", true);
            // The key is read as a string twice. The int parse only supplies the fallback, so a
            // missing key gives 108 in both.
            final int targetMultiplierInt = Integer.parseInt(p.getString("key_target_multiplier", "108"));
            final BigInteger targetMultiplier = new BigInteger
                    (p.getString("key_target_multiplier", String.valueOf(targetMultiplierInt)));
            DateFormat dfSource = new SimpleDateFormat(getString(R.string.date_format_db));
            final DateFormat dfTarget = new SimpleDateFormat(getString(R.string.date_format_display));
            // With no saved date, today's date in the storage format is used, so parsing succeeds
            // and the migrated counter is dated today.
            String latestDateStr = prefs.getString("latest_date", formatDate(getString(R.string.date_format_db)));
            Log.i(logTag, "migrateToDb: latest_date = " + latestDateStr);
            Date date = dfSource.parse(latestDateStr);
            final String latestDateStrUpdated = dfTarget.format(date);
            Log.i(logTag, "migrateToDb: updated date = " + latestDateStrUpdated);
            View enterNameView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_enter_name, null);
            // setCancelable(false) means back presses and outside taps cannot close the dialog.
            // The save button is the only way out.
            final AlertDialog dialog = new MaterialAlertDialogBuilder
                    (this, R.style.AppTheme_Dialog)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Give a name to your counter")
                    .setView(enterNameView)
                    .setCancelable(false)
                    .show();
            Button saveBtn = enterNameView.findViewById(R.id.button_save);
            final EditText name = enterNameView.findViewById(R.id.edittext_counter_name);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newCounterName = name.getText().toString();
                    // An empty name keeps the dialog open and shows an error on the field. A name
                    // of only spaces is accepted.
                    if (newCounterName.equals("")) {
                        name.setError("Type here the name of your counter");
                        return;
                    }
                    // Create a new counter from the migrated values.
                    long counterId = counterDb.insertNewCounter
                            (new CounterV2
                                    (-1,
                                            newCounterName,
                                            bigCount.toString(),
                                            bigLifetimeCount.toString(),
                                            bigTodaysCount.toString(),
                                            latestDateStrUpdated,
                                            targetMultiplier.toString(),
                                            (regularHaptic ? 1 : 0),
                                            (specialHaptic ? 1 : 0),
                                            "Default",
                                            "00:00:00"
                                    ));

                    // set hasMigratedToDb to true
                    prefsEditor.putBoolean("hasMigratedToDb", true);

                    // write the flag synchronously
                    prefsEditor.commit();
                    // After the flag is committed, the dialog closes and the list is reloaded with
                    // the new counter.
                    Log.i(logTag, "migrateToDb: counterId = " + counterId);
                    // close the dialog
                    dialog.dismiss();
                    // The listener fires only on a tap after onCreate has finished, so
                    // counterRecycler, emptyView and counterAdapter are already set.
                    refreshCounters();
                    counterAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            Log.e(logTag, "migrateToDb: Exception occured\n" + ex);
        }
    }

    /**
     * A failure to start the editor is logged and otherwise ignored.
     */
    private void openUpdateCounter(long counterId) {
        try {
            Intent updateCounterIntent = new Intent(this, UpdateCounterActivity.class);
            updateCounterIntent.putExtra("counterIdToBeUpdated", counterId);
            startActivity(updateCounterIntent);
        } catch (Exception ex) {
            Log.e(logTag, "updateCounter: Exception occured\n" + ex);
        }
    }

    /**
     * Updates every stored counter's date to now before reading them back, so the list reflects
     * that update. The empty view is then swapped with the list, just as on the history screen.
     */
    private void refreshCounters() {
        counterDb.updateAllCountersDate(Calendar.getInstance().getTime());

        // refresh Counter list
        counters.clear();
        counters.addAll(counterDb.getAllCounters(0));

        // manage empty view here as well
        if (counters.size() > 0) {
            emptyView.setVisibility(View.GONE);
            counterRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            counterRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern. migrateToDb uses it for
     * the default latest_date.
     */
    String formatDate(String format) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(cal.getTime());
    }

    @Override
    public void onItemClick(int position) {
        // goto selected activity
        CounterV2 counter = (CounterV2) counters.get(position);
        Intent intent = new Intent(this, CounterActivity.class);
        intent.putExtra("COUNTER_ID", counter.getId());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position) {
        // open the counter editor
        openUpdateCounter(((CounterV2) counters.get(position)).getId());
    }

    @Override
    public void onBackPressed() {
        // The first press shows a Snackbar and sets the flag; a second press while the flag is set
        // exits. Every press posts a reset after 2000 ms, so the window is counted from the latest
        // press.
        if (backPressedOnce) {
            super.onBackPressed();
            finish();
        } else {
            Snackbar.make(rootLayout, "Quickly press 'BACK' again to exit", Snackbar.LENGTH_SHORT).show();
            backPressedOnce = true;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter_list);

        try {
            // Any exception while setting the background is logged, and startup continues.
            getSupportActionBar().setBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.actionbar_bg_counter_list));
        } catch (Exception e) {
            Log.e("CounterListActivity", "Exception while setting the actionbar background\n" + e);
        }

        // Check theme first
        applyThemeFromPrefs();

        counterDb = new CounterDao(this);
        prefs = getSharedPreferences("JCsavedCount", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // With the flag true but zero counters stored, migration still runs. It then creates a
        // counter from the old preference values, or zeros if none exist.
        hasMigratedToDb = prefs.getBoolean("hasMigratedToDb", false);
        Log.i(logTag, "onCreate: isMigratedToDb=" + hasMigratedToDb);
        // migrate until the flag is set and the database holds at least one counter.
        if (!hasMigratedToDb || counterDb.getNoOfCounters() <= 0) {
            // The migration dialog opens before the views below are found. This works because the
            // save listener uses them only later.
            migrateToDb();
        }

        rootLayout = findViewById(R.id.relativelayout_root);

        counterRecycler = findViewById(R.id.recycler_view_counters);

        emptyView = findViewById(R.id.text_view_empty_view);

        // The list is loaded before the adapter is built, so the adapter starts populated.
        refreshCounters();

        counterAdapter = new CounterListAdapter(this, counters);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        counterRecycler.setLayoutManager(linearLayoutManager);
        counterRecycler.setItemAnimator(new DefaultItemAnimator());
        counterRecycler.setAdapter(counterAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_counter_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_history) {
            startActivity(new Intent(this, CounterHistoryActivity.class));
            return true;
        }
        if (id == R.id.menu_backup_restore) {
            startActivity(new Intent(this, BackupRestoreActivity.class));
            return true;
        }
        if (id == R.id.menu_about) {
            new MaterialAlertDialogBuilder
                    (this, R.style.AppTheme_Dialog)
                    .setIcon(R.mipmap.ic_launcher).setCancelable(true).setTitle("About")
                    .setMessage("Just Counter v3.0.0(54)\n" +
                            "An app by Sam Rivera\n" +
                            "You have used this app for " + prefs.getInt("runs", 1) + " times.")
                    .setPositiveButton("More apps", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/dev?id=1234567890123456789"));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Okay", null)
                    .show();
            return true;
        }
        if (id == R.id.menu_contact_us) {
            new MaterialAlertDialogBuilder(this, R.style.AppTheme_Dialog)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Please share your feedback!")
                    .setMessage("Thank you for taking your time to review the app.\n" +
                            "You can also contact us at contact@counter.example" +
                            " for any queries.")
                    .setPositiveButton("Review on " +
                            "Google Play", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=example.counter.app")));
                        }
                    })
                    .setNeutralButton("Email us", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_SENDTO with a mailto URI narrows the targets to email apps.
                            // The resolveActivity check skips startActivity when no app can handle
                            // the intent.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@counter.example"});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Just Counter app");
                            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(emailIntent);
                            }
                        }
                    })
                    .show();
            return true;
        }
        if (id == R.id.menu_share_this_app) {
            AppUtils.shareApp(this);
            return true;
        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the list is read twice at startup.
        // Reapplying the theme picks up a change made in settings.
        super.onResume();
        // theme
        applyThemeFromPrefs();
        refreshCounters();
        if (counterAdapter != null)
            counterAdapter.notifyDataSetChanged();
    }

    /**
     * The public signature taking a View lets a layout onClick attribute call this method.
     */
    public void referProVersion(View view) {
        AppUtils.showProAppDialog(this);
    }
}
