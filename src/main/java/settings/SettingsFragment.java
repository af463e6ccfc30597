/*
 * Shows the settings screen from an XML preference resource and copies every stored change into
 * the counter database. onCreatePreferences inflates the screen first; onResume then fetches the
 * SharedPreferences, registers this fragment as change listener, sets the theme summary and
 * attaches the validators, while onPause and onStop unregister it. Each stored change, whatever
 * its key, rereads all five settings with their defaults and writes them in one setSettings call
 * for the counter id held statically on SettingsActivity.
 */
package settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import just.nnkhire.justcounter.R;
import just.nnkhire.justcounter.SettingsActivity;
import just.nnkhire.justcounter.data.CounterDao;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Null until the first onResume assigns it; shared by the lifecycle methods and the listeners
   * created in onResume.
   */
  private SharedPreferences sharedPreferences;


  /**
   * Parses the stored theme value as an int and returns the matching theme_names entry, for
   * example "1" gives the second name; any other int gives an empty string, and a non-numeric
   * value throws NumberFormatException.
   */
  private String getThemeName(String key){
    int themeKey = Integer.parseInt(key);
    String[] themeNames = getResources().getStringArray(R.array.theme_names);
    switch (themeKey) {
      case 0:
        return themeNames[0];
      case 1:
        return themeNames[1];
      case 2:
        return themeNames[2];
      default:
        return "";
    }
  }

  @Override
  public void onPause() {
    // This relies on onResume having already assigned sharedPreferences.
    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    sharedPreferences = getPreferenceManager().getSharedPreferences();
    // The listener registered here is unregistered in both onPause and onStop.
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    // Both lookups need the screen inflated by onCreatePreferences; a key absent from the XML
    // would give null and fail on the calls below.
    EditTextPreference targetMultiplier = getPreferenceScreen().findPreference("key_target_multiplier");
    ListPreference themePreference = getPreferenceScreen().findPreference("key_theme");

    // An absent stored value defaults to "0", so the first theme name is shown.
    themePreference.setSummary(getThemeName(sharedPreferences.getString("key_theme", "0")));

    targetMultiplier.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The NullPointerException catch must stay ahead of the Exception catch, otherwise it
        // would be unreachable and the code would not compile.
        try {
          // Returning false rejects the edit so nothing is stored: "abc" fails parsing and reaches
          // the generic catch, "0" throws the NullPointerException with its own message, and "-5"
          // is accepted.
          int inputValue = Integer.parseInt(newValue.toString());
          if (inputValue == 0) throw new NullPointerException();
          return true;
        } catch (NullPointerException e) {
          Toast.makeText(getContext(), "0 cannot be set,\nPlease enter a non-zero value", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          Toast.makeText(getContext(), "Please enter a number", Toast.LENGTH_SHORT).show();
        }
        return false;
      }
    });
    themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // change the theme name dynamically
        themePreference.setSummary(getThemeName(sharedPreferences.getString("key_theme", "0")));
        return true;
      }
    });
  }

  @Override
  public void onStop() {
    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    super.onStop();
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Runs before onResume, so the preferences it loads exist when onResume looks them up.
    setPreferencesFromResource(R.xml.preferences, rootKey);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // findPreference gives null for keys not on this screen, so the summary update is guarded.
    Preference themePreference = getPreferenceScreen().findPreference(key);
    if (themePreference != null && "key_theme".equals(key)) {
      String theme = sharedPreferences.getString(key, "0");
      themePreference.setSummary(getThemeName(theme));
    }
    // if for some reason flavor is Just Counter but they change the theme color
    // just tell them to get Just Counter Pro app
    if ("key_theme_color".equals(key) && getString(R.string.flavorString).equals("Just Counter")) {
      // The dialog is shown after the new color has already been stored; the save below still
      // replaces it for this flavor.
      new AlertDialog.Builder(getContext(), R.style.MyDialogTheme)
        .setTitle("Get the Just Counter Pro app for additional features")
        .setMessage("Theme colors feature is available only in the Just Counter Pro app. \n\nGet the premium version of the \"Just Counter\" app with additional features like: \n1. Create multiple counters.\n2. Customizable theme color for each counter.\n3. Customizable session date.\n\nAvailable on Google Play.")
        .setPositiveButton("Get the app", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // if the Just Counter Pro App is already installed open it else open play store
            Intent proAppIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.example.justcounter.pro");
            if (proAppIntent == null) {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.justcounter.pro"));
              startActivity(intent);
            } else {
              Toast.makeText(getContext(), "Just Counter Pro app is already installed. Opening the app...", Toast.LENGTH_SHORT).show();
              startActivity(proAppIntent);
            }
          }
        }).show();
    }
    // Get the value of the shared preferences if present or use the default value
    boolean isRegularHapticFeedBack = sharedPreferences.getBoolean("key_regular_haptic_feedback", true);
    boolean isSpecialHapticFeedBack = sharedPreferences.getBoolean("key_special_haptic_feedback", true);
    // Defaults apply only to keys never stored: an absent multiplier is saved as "108", and an
    // absent theme color or counter name as "Default".
    String targetMultiplier = sharedPreferences.getString("key_target_multiplier", "108");
    String themeColor = sharedPreferences.getString("key_theme_color", "Default");
    String counterName = sharedPreferences.getString("key_counter_name", "Default");
    // save the settings to the database
    int regularHapticFeedback = (isRegularHapticFeedBack) ? 1 : 0;
    int specialHapticFeedback = (isSpecialHapticFeedBack) ? 1 : 0;
    CounterDao counterDao = new CounterDao(getContext()); // database functions
    // For the flavor checked above, the theme color is always saved as "Default" whatever was
    // chosen; all five values are written together, so a change to any key rewrites every setting.
    counterDao.setSettings(SettingsActivity.counterId, regularHapticFeedback, specialHapticFeedback,
                targetMultiplier, getString(R.string.flavorString).equals("Just Counter") ? "Default" : themeColor,
                counterName);
    Log.i("SettingsFragment", "onSharedPreferenceChanged: COUNTER_ID = " + SettingsActivity.counterId);
    }

}
