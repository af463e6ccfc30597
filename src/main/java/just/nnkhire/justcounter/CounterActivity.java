/*
 * Shows and changes the totals of one counter, picked by the COUNTER_ID intent extra (default 1),
 * which is read from and written through CounterDao. Each count change returns an updated
 * CounterV2, and updateCounts renders it as lifetime and today totals, cycles and the position
 * within the current cycle, optionally with vibration and sound. Count changes come from the
 * floating buttons when the toggle is checked, from the volume keys when it is not, and from the
 * manual dialogs. loadSettings copies settings into fields and back into the default preferences,
 * either from the database counter after migration or from legacy preferences, and it runs in
 * onCreate, onPause and onResume. onCreate must set the theme before super.onCreate, and it must
 * find the target views before loadSettings writes to them.
 */
package just.nnkhire.justcounter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterV2;
import util.AppUtils;

public class CounterActivity extends AppCompatActivity {

    private static final String TAG = CounterActivity.class.getSimpleName();

    TextView cycleView;
    TextView lifetimeCountView;
    TextView todayCountView;
    TextView lifetimeCyclesView;
    TextView todayCyclesView;
    TextView targetView;
    TextView targetSummaryView;
    TextView sessionDateView;

    FloatingActionButton incrementButton;
    FloatingActionButton decrementButton;

    ToggleButton volumeKeysToggle;

    /**
     * The "JCsavedCount" file holds the toggle state ("check"), a launch count ("runs"), the
     * migration flag and legacy counts.
     */
    SharedPreferences counterPrefs;
    SharedPreferences.Editor counterPrefsEditor;
    /**
     * The default preferences store app-wide settings, and loadSettings mirrors this counter's
     * values into them.
     */
    SharedPreferences settingsPrefs;

    Vibrator vibrator;

    int count;
    int lifetimeCount = 0;
    int todayCount = 0;
    int sessionCount = 0;
    int targetMultiplier;
    int themeMode;

    BigInteger bigCount;
    BigInteger bigLifetimeCount;
    BigInteger bigTodaysCount;
    BigInteger cycleLength;

    /**
     * Captured once in onCreate and passed to every count change and to updateDate, so all
     * counting in this activity instance goes to that moment's date.
     */
    Date sessionDate;

    boolean regularHapticEnabled;
    boolean specialHapticEnabled;
    boolean cycleSoundEnabled;
    /**
     * Read from "hasMigratedToDb" in onCreate; it decides whether loadSettings takes settings from
     * the database counter or from legacy preferences.
     */
    boolean hasMigrated = false;

    CounterDao counterRepository;

    /**
     * Stays 1 when the launching intent carries no COUNTER_ID.
     */
    long counterId;

    /**
     * Stays "Default" unless the app name is "Just Counter Pro", in which case onCreate replaces
     * it with the counter's colour; it is forwarded to other screens and compared in loadSettings.
     */
    private String themeColor = "Default";
    private String sessionDateFormat = "Current session date: %s";
    /**
     * Holds the player currently sounding a cycle alert; releasePlayer sets it back to null when
     * playback ends.
     */
    private MediaPlayer cycleSound;

    // "key_theme": 0 = follow system, 1 = light, 2 = dark
    private void applyTheme() {
        // A stored value that is not a number throws NumberFormatException here, and any number
        // outside 0 to 2 leaves the night mode unchanged.
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("key_theme", "0"))) {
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

    private void playCycleSound() {
        // A new player is created for every completed cycle; MediaPlayer.create returns null when
        // the resource cannot be prepared, so both null checks skip playback in that case.
        cycleSound = MediaPlayer.create(this, R.raw.cycle_alert_sound);
        if (cycleSound != null) {
            cycleSound.setOnCompletionListener(this::releasePlayer);
        }
        if (cycleSound != null) {
            try {
                cycleSound.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "giveSoundAlert: Unable to play sound alert due to IllegalStateException.\n" + e);
            }
        }
    }

    private void releasePlayer(MediaPlayer mediaPlayer) {
        // Runs from the completion listener, so the player is freed as soon as the alert finishes.
        mediaPlayer.reset();
        mediaPlayer.release();
        cycleSound = null;
    }

    private void logManualCount(DatePicker datePicker, EditText input, AlertDialog dialog, View view) {
        try {
            // DatePicker months are zero-based, so 1 is added before formatting; month index 0
            // with day 7 becomes "-01-07" after the year.
            String date = String.format("%d-%02d-%02d", datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth());
            // Empty or non-numeric text throws NumberFormatException, which is caught below;
            // negative values parse and are allowed.
            BigInteger count = new BigInteger(input.getText().toString());

            // The listener receives the outer log dialog and the input field, so it can close the
            // dialog after success or show an error on the field.
            new MaterialAlertDialogBuilder(CounterActivity.this, R.style.AppTheme_MaterialAlertDialog)
                    .setIcon(R.drawable.white_flower)
                    .setTitle("Confirm data to be logged")
                    .setMessage("Count: " + count + " will be logged\non date: " + date + ".\n\nIf you want to reduce already logged count on a particular date" +
                            " then log negative count (Example, -" + count.abs() + ").")
                    .setPositiveButton("Confirm", new LogConfirmListener(CounterActivity.this, date, count, dialog, input))
                    .setNegativeButton("Cancel", null)
                    .show();
        } catch (NumberFormatException e) {
            // The error appears on the field and the log dialog stays open, so the user can
            // correct the value.
            input.setError("Please enter the count to be logged on the selected date. If you want to reduce already logged count on a particular date" +
                    " then log negative count (Example, -23).");
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the theme mode and the sound setting, then the haptic flags and the cycle length from
     * one of two sources, writes them back to the default preferences and refreshes the cycle-size
     * labels and toolbar title.
     */
    private void loadSettings() {
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = settingsPrefs.edit();

        // themeMode is stored here, but applyTheme reads the preference again on its own.
        themeMode = Integer.parseInt(settingsPrefs.getString("key_theme", "0"));
        cycleSoundEnabled = settingsPrefs.getBoolean("key_cycle_completion_sound_alert", true);

        if (hasMigrated) {
            // After migration, the haptic flags are stored as integers where 1 means enabled, and
            // the cycle length is stored as a decimal string.
            CounterV2 counter = counterRepository.getCounter(counterId);
            regularHapticEnabled = counter.getIsRegularHapticFeedbackEnabled() == 1;
            specialHapticEnabled = counter.getIsSpecialHapticFeedbackEnabled() == 1;
            cycleLength = new BigInteger(counter.getCycleLength());

            // In the Pro build, a colour changed elsewhere differs from the one applied in
            // onCreate, and recreate reruns onCreate so the new style takes effect.
            if (getString(R.string.app_name).equals("Just Counter Pro")) {
                if (!counter.getThemeColor().equals(themeColor)) {
                    recreate();
                }
            }
            prefsEditor.putString("key_counter_name", counter.getName());

        } else {
            // Legacy path: both haptic flags default to true and the cycle size defaults to "108".
            regularHapticEnabled = settingsPrefs.getBoolean("key_regular_haptic_feedback", true);
            specialHapticEnabled = settingsPrefs.getBoolean("key_special_haptic_feedback", true);
            targetMultiplier = Integer.parseInt(settingsPrefs.getString("key_target_multiplier", "108"));
            // Reads the same key again, with the already parsed value as fallback, so cycleLength
            // is a BigInteger of the same number.
            cycleLength = new BigInteger(settingsPrefs.getString("key_target_multiplier", String.valueOf(targetMultiplier)));
        }

        // Both branches write back here, so the default preferences always reflect the values in
        // use; apply saves in the background.
        prefsEditor.putBoolean("key_regular_haptic_feedback", regularHapticEnabled);
        prefsEditor.putBoolean("key_special_haptic_feedback", specialHapticEnabled);
        prefsEditor.putString("key_target_multiplier", cycleLength.toString());
        prefsEditor.putString("key_theme_color", themeColor);
        prefsEditor.apply();

        // With a cycle length of 108, both labels show the formatted number followed by " ×".
        targetView.setText(AppUtils.formatNumber(cycleLength.toString()) + " ×");
        targetSummaryView.setText(AppUtils.formatNumber(cycleLength.toString()) + " ×");

        if (getSupportActionBar() != null) {
            // The title always comes from the database counter, even on the legacy path.
            getSupportActionBar().setTitle(counterRepository.getCounter(counterId).getName());
        }
    }

    /**
     * Picks at most one vibration per count: a 1000 ms buzz on an exact multiple of the cycle
     * length, otherwise 100 ms on every tenth count, otherwise 70 ms; the cycle sound is
     * independent of the haptic flags.
     */
    void giveHapticFeedback(String todaysCount) {
        // This local parses the passed string and shadows the field of the same name.
        BigInteger bigTodaysCount = new BigInteger(todaysCount);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        long regularVibDuration = 70;
        // Each pattern starts after a 0 ms delay, and passing -1 as the repeat index makes it play
        // once.
        long[] regularVibPattern = {0, regularVibDuration};
        long regularTenCountsVibDuration = 100;
        long[] regularTenCountsVibPattern = {0, regularTenCountsVibDuration};
        long specialVibDuration = 1000;
        long[] specialVibPattern = {0, specialVibDuration};

        // A cycle length that is not positive cannot complete a cycle
        if (cycleSoundEnabled && cycleLength.signum() > 0 && bigTodaysCount.mod(cycleLength).equals(BigInteger.ZERO)) {
            playCycleSound();
        }

        // The positive check also matters because BigInteger.mod throws ArithmeticException for a
        // zero or negative modulus.
        if (specialHapticEnabled && cycleLength.signum() > 0 && bigTodaysCount.mod(cycleLength).equals(BigInteger.ZERO)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(VibrationEffect.createOneShot(specialVibDuration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(specialVibPattern, -1);
            }
            Log.d("CounterActivity: ", "giveHapticFeedback: special haptic feedback");
        } else if (regularHapticEnabled && bigTodaysCount.mod(BigInteger.TEN).equals(BigInteger.ZERO)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(VibrationEffect.createOneShot(regularTenCountsVibDuration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(regularTenCountsVibPattern, -1);
            }
            Log.d("CounterActivity: ", "giveHapticFeedback: regular(10) haptic feedback");
        } else if (regularHapticEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(VibrationEffect.createOneShot(regularVibDuration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(regularVibPattern, -1);
            }
            Log.d("CounterActivity: ", "giveHapticFeedback: regular haptic feedback");
        }
    }

    public void disableCounting() {
        incrementButton.setClickable(false);
        decrementButton.setClickable(false);

        // "runs" stays 1 until onPause first commits the value incremented in onCreate, so the
        // toggle label changes only from the second launch onward.
        if (counterPrefs.getInt("runs", 1) != 1) {
            volumeKeysToggle.setText(getString(R.string.toggleOnOff));
        }
    }

    /**
     * Mirrors disableCounting, with the same first-launch rule for the label.
     */
    public void enableCounting() {
        incrementButton.setClickable(true);
        decrementButton.setClickable(true);
        if (counterPrefs.getInt("runs", 1) != 1) {
            volumeKeysToggle.setText(getString(R.string.toggleOnOffStrikethrough));
        }
    }

    /**
     * Feedback uses today's count, so cycle alerts follow today's total and not the lifetime
     * total.
     */
    public void updateCounts(CounterV2 counter, boolean shouldGiveHaptic) {
        if (shouldGiveHaptic) {
            giveHapticFeedback(counter.getTodaysCount());
        }
        lifetimeCountView.setText(AppUtils.formatNumber(counter.getLifetimeCount()));
        todayCountView.setText(AppUtils.formatNumber(counter.getTodaysCount()));

        try {
            // Parsed from the passed counter, not from the field, so the display matches the data
            // just returned by the repository.
            BigInteger cycleLength = new BigInteger(counter.getCycleLength());

            // With today 250 and cycle 108, this shows 34 within the cycle and 2 cycles today; a
            // lifetime count of 1000 shows 9 cycles. remainder keeps the sign, so a count of -5
            // shows -5.
            BigInteger bigCycleCount = new BigInteger(counter.getTodaysCount()).remainder(cycleLength);
            cycleView.setText(AppUtils.formatNumber(bigCycleCount.toString()));
            lifetimeCyclesView.setText(AppUtils.formatNumber(new BigInteger(counter.getLifetimeCount()).divide(cycleLength).toString()));
            todayCyclesView.setText(AppUtils.formatNumber(new BigInteger(counter.getTodaysCount()).divide(cycleLength).toString()));
        } catch (Exception ignored) {
            if (counter.getCycleLength().equals("0")) {
                Toast.makeText(this, "Kindly set \"Size of 1 cycle/mala\" to a value other than 0 in Settings", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(CounterActivity.this, SettingsActivity.class);
                intent.putExtra("SELECTED_THEME_COLOR", themeColor);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // The extra is read before anything else, because the Pro theme lookup below needs the
            // counter.
            counterId = getIntent().getLongExtra("COUNTER_ID", 1);
            Log.d(TAG, "onCreate: counterId received = " + counterId);
        }

        sessionDate = Calendar.getInstance().getTime();
        Log.i(TAG, "onCreate: Initialized SESSION_DATE: " + AppUtils.formatDateTime(sessionDate));
        counterRepository = new CounterDao(this);

        // setTheme has effect only before super.onCreate and setContentView inflate the views, so
        // the counter's colour is read first.
        if (getString(R.string.app_name).equals("Just Counter Pro")) {
            themeColor = counterRepository.getCounter(counterId).getThemeColor();
            setTheme(AppUtils.styleForName(themeColor));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getString(R.string.app_name).equals("Just Counter Pro")) {
            toolbar.setBackgroundColor(getResources().getColor(AppUtils.colorForName(counterRepository.getCounter(counterId).getThemeColor())));
        }

        // Let long counter names scroll in the toolbar title
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) toolbar.getChildAt(i);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setSelected(true);
                textView.setMarqueeRepeatLimit(-1);
            }
        }

        applyTheme();

        // The editor is kept in a field and receives "runs" here and "check" later; both are saved
        // only by the commit in onPause.
        counterPrefs = getSharedPreferences("JCsavedCount", Context.MODE_PRIVATE);
        counterPrefsEditor = counterPrefs.edit();

        hasMigrated = counterPrefs.getBoolean("hasMigratedToDb", false);

        // Passing false writes the XML defaults only once, so later user changes are not
        // overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // The label views are found before loadSettings, because it sets the text of targetView
        // and targetSummaryView.
        cycleView = findViewById(R.id.cycle);
        lifetimeCountView = findViewById(R.id.lifetimeCount);
        todayCountView = findViewById(R.id.todaysCount);
        lifetimeCyclesView = findViewById(R.id.lifetimeCycles);
        todayCyclesView = findViewById(R.id.todaysCycles);
        targetView = findViewById(R.id.targetMultiplier);
        targetSummaryView = findViewById(R.id.tv_target_subline);
        sessionDateView = findViewById(R.id.tv_session_date);

        loadSettings();

        incrementButton = findViewById(R.id.fab1);
        decrementButton = findViewById(R.id.fab2);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        volumeKeysToggle = findViewById(R.id.volumeKeysToggle);
        volumeKeysToggle.setPaintFlags(volumeKeysToggle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The int counts are read first, so each BigInteger key falls back to its legacy int value
        // when it is absent.
        count = counterPrefs.getInt("count", 0);
        lifetimeCount = counterPrefs.getInt("lifetimecount", 0);
        todayCount = counterPrefs.getInt("todayscount", 0);

        bigCount = new BigInteger(counterPrefs.getString("bigCount", String.valueOf(count)));
        bigLifetimeCount = new BigInteger(counterPrefs.getString("bigLifetimeCount", String.valueOf(lifetimeCount)));
        bigTodaysCount = new BigInteger(counterPrefs.getString("bigTodaysCount", String.valueOf(todayCount)));

        // The first render passes false, so opening the screen does not vibrate or play a sound.
        updateCounts(counterRepository.getCounter(counterId), false);

        int runs = counterPrefs.getInt("runs", 1);
        runs = runs + 1;
        counterPrefsEditor.putInt("runs", runs);
        // The checked state is set before the listener is attached, so restoring it does not
        // trigger the 60 ms vibration.
        volumeKeysToggle.setChecked(counterPrefs.getBoolean("check", true));

        if (counterPrefs.getBoolean("check", true)) enableCounting();
        else disableCounting();

        cycleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(CounterActivity.this, cycleView.getText().toString(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });

        // Switches between on-screen and volume-key counting; its 60 ms buzz ignores the haptic
        // settings.
        volumeKeysToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (volumeKeysToggle.isChecked()) enableCounting();
                else disableCounting();
                long[] vibPattern = {0, 60};
                vibrator.vibrate(vibPattern, -1);
            }
        });

        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counting happens only while the toggle is checked, which mirrors the volume-key
                // rule in onKeyDown.
                if (volumeKeysToggle.isChecked()) {
                    updateCounts(counterRepository.incrementCount(counterId, BigInteger.ONE, sessionDate), true);
                } else {
                    incrementButton.setClickable(false);
                    decrementButton.setClickable(false);
                    Toast.makeText(CounterActivity.this, "Use Volume buttons", Toast.LENGTH_SHORT).show();
                }
            }
        });

        decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (volumeKeysToggle.isChecked()) {
                    // The decrement goes through the repository with the same session date as
                    // increments.
                    updateCounts(counterRepository.decrementCount(counterId, BigInteger.ONE, sessionDate), true);
                } else {
                    incrementButton.setClickable(false);
                    decrementButton.setClickable(false);
                    Toast.makeText(CounterActivity.this, "Use Volume buttons", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_counter_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops any vibration still running when the activity is destroyed.
        if (vibrator != null) vibrator.cancel();
        super.onDestroy();
    }

    // Volume keys count only while the toggle is off
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the system volume does not change while volume-key
        // counting is active.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && !volumeKeysToggle.isChecked()) {
            updateCounts(counterRepository.decrementCount(counterId, BigInteger.ONE, sessionDate), true);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && !volumeKeysToggle.isChecked()) {
            updateCounts(counterRepository.incrementCount(counterId, BigInteger.ONE, sessionDate), true);
            return true;
        }
        // When the toggle is checked, volume keys fall through here and keep their normal
        // behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Inflated on every menu selection, but only the increment branch uses it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.increment_counter_manually, null);

        if (id == R.id.action_settings) {
            Intent intent = new Intent(CounterActivity.this, SettingsActivity.class);
            // Settings needs the counter id so it can edit this counter.
            intent.putExtra("COUNTER_ID", counterId);
            intent.putExtra("SELECTED_THEME_COLOR", themeColor);
            startActivity(intent);
            return true;
        } else if (id == R.id.increment_counter_manually) {
            try {
                new MaterialAlertDialogBuilder(this, R.style.AppTheme_MaterialAlertDialog)
                        .setIcon(R.drawable.white_flower)
                        .setTitle("Increment counter")
                        .setView(dialogView)
                        .setPositiveButton("Increment", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empty input is ignored; negative values are passed as entered,
                                // and manual increments give no feedback.
                                EditText input = dialogView.findViewById(R.id.manualcountinput);
                                if (input.getText().toString().compareTo("") != 0) {
                                    updateCounts(counterRepository.incrementCount(counterId, new BigInteger(input.getText().toString()), sessionDate), false);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            } catch (Exception ignored) {

            }
            return true;
        } else if (id == R.id.log_manually) {
            View logDateDialogView = LayoutInflater.from(this).inflate(R.layout.log_data_manually, null);

            EditText input = logDateDialogView.findViewById(R.id.count);
            DatePicker datePicker = logDateDialogView.findViewById(R.id.date);
            Button confirmButton = logDateDialogView.findViewById(R.id.ok);

            // Limits the picker to dates up to now.
            datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());

            AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.AppTheme_MaterialAlertDialog)
                    .setIcon(R.drawable.white_flower)
                    .setTitle("Log data manually")
                    .setView(logDateDialogView)
                    .show();

            // A button inside the layout is used instead of a dialog button, because dialog
            // buttons close the dialog on press; this way the dialog stays open until logging
            // succeeds.
            confirmButton.setOnClickListener(view -> logManualCount(datePicker, input, dialog, view));
            return true;
        } else if (id == R.id.action_share) {
            // Share has no explicit return, so the method ends by returning the superclass result.
            AppUtils.shareApp(this);
        } else if (id == R.id.view_history) {
            Intent intent = new Intent(CounterActivity.this, CounterHistoryActivity.class);
            intent.putExtra("COUNTER_ID", counterId);
            intent.putExtra("SELECTED_THEME_COLOR", themeColor);
            startActivity(intent);
        } else if (id == R.id.reset) {
            new MaterialAlertDialogBuilder(this, R.style.AppTheme_MaterialAlertDialog)
                    .setIcon(R.drawable.white_flower)
                    .setTitle("Reset Counter?")
                    .setMessage("Are you sure you want to reset the counter? This cannot be undone.")
                    .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each reset item sets one flag pattern: this item sets only the
                            // first, lifetime sets only the second, today sets only the third, and
                            // the all-counts item sets all three, always for counterId. The
                            // counter is then read again to redraw.
                            counterRepository.resetCounterCount(counterId, true, false, false);
                            updateCounts(counterRepository.getCounter(counterId), false);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Do not reset", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        } else if (id == R.id.reset_lifetime_count) {
            new MaterialAlertDialogBuilder(this, R.style.AppTheme_MaterialAlertDialog)
                    .setIcon(R.drawable.white_flower)
                    .setTitle("Reset Lifetime Counter?")
                    .setMessage("Are you sure you want to reset the lifetime counter? This cannot be undone.")
                    .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            counterRepository.resetCounterCount(counterId, false, true, false);
                            updateCounts(counterRepository.getCounter(counterId), false);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Do not reset", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        } else if (id == R.id.reset_today_count) {
            new MaterialAlertDialogBuilder(this, R.style.AppTheme_MaterialAlertDialog)
                    .setIcon(R.drawable.white_flower)
                    .setTitle("Reset Today's Counter?")
                    .setMessage("Are you sure you want to reset the today's counter? This cannot be undone.")
                    .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            counterRepository.resetCounterCount(counterId, false, false, true);
                            updateCounts(counterRepository.getCounter(counterId), false);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Do not reset", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        } else if (id == R.id.reset_all_counts) {
            new MaterialAlertDialogBuilder(this, R.style.AppTheme_MaterialAlertDialog)
                    .setIcon(R.drawable.white_flower)
                    .setTitle("Reset All Counters?")
                    .setMessage("Are you sure you want to reset all counters? This cannot be undone.")
                    .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // All three flags are set, but only the counter with this counterId is
                            // passed.
                            counterRepository.resetCounterCount(counterId, true, true, true);
                            updateCounts(counterRepository.getCounter(counterId), false);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Do not reset", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // commit saves synchronously, so the toggle state and the incremented "runs" are on disk
        // before the activity leaves the foreground.
        counterPrefsEditor.putBoolean("check", volumeKeysToggle.isChecked());
        counterPrefsEditor.commit();
        loadSettings();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up changes made in Settings, and if the theme colour changed, loadSettings
        // recreates the activity.
        loadSettings();
        applyTheme();

        // The session date from onCreate is passed to the repository on every resume, before the
        // counts are read and redrawn.
        counterRepository.updateDate(counterId, sessionDate);
        updateCounts(counterRepository.getCounter(counterId), false);
        sessionDateView.setText(String.format(sessionDateFormat, AppUtils.formatDate(sessionDate)));
    }
}
