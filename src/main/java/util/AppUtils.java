/*
 * Collects stateless static helpers for the app's screens: locale-aware number formatting,
 * fixed-pattern date formatting and parsing, lookups from a color name to color and style resource
 * ids, and two helpers that start other activities through intents. No helper keeps state between
 * calls; each date helper builds its own SimpleDateFormat, so no formatter instance is shared
 * across threads.
 */
package util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import just.nnkhire.justcounter.R;

public abstract class AppUtils {

    /**
     * Formats a numeric string for the default locale.
     * Returns the input unchanged if it cannot be parsed.
     */
    public static String formatNumber(String input) {
        try {
            // Default NumberFormat settings keep at most three fraction digits and group
            // thousands, so with HALF_UP "1234.5678" becomes "1,234.568" in an English locale.
            NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
            formatter.setRoundingMode(RoundingMode.HALF_UP);

            // Format the input string using the formatter
            return formatter.format(new BigDecimal(input).doubleValue());
        } catch (Exception e) {
            // Both an unparsable string and null, on which BigDecimal throws, end up here, so the
            // caller gets its own input back.
            return input;
        }
    }

    /**
     * Formats a date as dd MMM yyyy.
     */
    public static String formatDateDisplay(Date date) {
        // Uses the default locale and time zone, so month abbreviations follow the device
        // language.
        return new SimpleDateFormat("dd MMM yyyy").format(date);
    }

    /**
     * Formats a date as yyyy-MM-dd.
     */
    public static String formatDate(Date date) {
        // Uses the same pattern as parseDate, so its output parses back to midnight of the same
        // day in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatDateTime(Date date) {
        // HH is the 24-hour clock, so afternoon hours print as 13 to 23.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static Date parseDate(String date) throws ParseException {
        // Parsing starts at the beginning of the string and ignores text after a valid date; text
        // that does not start with the pattern throws ParseException, and because the format is
        // lenient by default, out-of-range fields roll over instead of failing.
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }

    /**
     * Maps one of sixteen color names to a color resource; matching is case-sensitive, so "blue"
     * falls to colorDefault, and a null name throws NullPointerException from the string switch.
     */
    public static int colorForName(String colorName) {
        switch (colorName) {
            case "Blue":
                return R.color.colorBlue;
            case "Brown":
                return R.color.colorBrown;
            case "DeepOrange":
                return R.color.colorDeepOrange;
            case "DeepPurple":
                return R.color.colorDeepPurple;
            case "Green":
                return R.color.colorGreen;
            case "Indigo":
                return R.color.colorIndigo;
            case "LightBlue":
                return R.color.colorLightBlue;
            case "LightGreen":
                return R.color.colorLightGreen;
            case "Lime":
                return R.color.colorLime;
            case "Orange":
                return R.color.colorOrange;
            case "Pink":
                return R.color.colorPink;
            case "Purple":
                return R.color.colorPurple;
            case "Red":
                return R.color.colorRed;
            case "Teal":
                return R.color.colorTeal;
            case "Yellow":
                return R.color.colorYellow;
            case "Cyan":
                return R.color.colorCyan;
            default:
                return R.color.colorDefault;
        }
    }
    /**
     * Uses the same sixteen names and the same fallback rules as colorForName, but returns the
     * swatch color resources.
     */
    public static int swatchColorForName(String colorName) {
        switch (colorName) {
            case "Blue":
                return R.color.swatchColorBlue;
            case "Brown":
                return R.color.swatchColorBrown;
            case "DeepOrange":
                return R.color.swatchColorDeepOrange;
            case "DeepPurple":
                return R.color.swatchColorDeepPurple;
            case "Green":
                return R.color.swatchColorGreen;
            case "Indigo":
                return R.color.swatchColorIndigo;
            case "LightBlue":
                return R.color.swatchColorLightBlue;
            case "LightGreen":
                return R.color.swatchColorLightGreen;
            case "Lime":
                return R.color.swatchColorLime;
            case "Orange":
                return R.color.swatchColorOrange;
            case "Pink":
                return R.color.swatchColorPink;
            case "Purple":
                return R.color.swatchColorPurple;
            case "Red":
                return R.color.swatchColorRed;
            case "Teal":
                return R.color.swatchColorTeal;
            case "Yellow":
                return R.color.swatchColorYellow;
            case "Cyan":
                return R.color.swatchColorCyan;
            default:
                return R.color.swatchColorDefault;
        }
    }

    /**
     * Covers the same sixteen names as the other lookups; "Default" and any unknown name both give
     * TextInputLayout_Default, and null throws as in colorForName.
     */
    public static int styleForName(String colorName)
    {
        switch (colorName) {
            case "Brown":
                return R.style.TextInputLayout_Brown;
            case "DeepOrange":
                return R.style.TextInputLayout_DeepOrange;
            case "DeepPurple":
                return R.style.TextInputLayout_DeepPurple;
            case "Green":
                return R.style.TextInputLayout_Green;
            case "Indigo":
                return R.style.TextInputLayout_Indigo;
            case "LightBlue":
                return R.style.TextInputLayout_LightBlue;
            case "LightGreen":
                return R.style.TextInputLayout_LightGreen;
            case "Lime":
                return R.style.TextInputLayout_Lime;
            case "Orange":
                return R.style.TextInputLayout_Orange;
            case "Pink":
                return R.style.TextInputLayout_Pink;
            case "Purple":
                return R.style.TextInputLayout_Purple;
            case "Red":
                return R.style.TextInputLayout_Red;
            case "Teal":
                return R.style.TextInputLayout_Teal;
            case "Yellow":
                return R.style.TextInputLayout_Yellow;
            case "Cyan":
                return R.style.TextInputLayout_Cyan;
            case "Blue":
                return R.style.TextInputLayout_Blue;
            case "Default":
            default:
                return R.style.TextInputLayout_Default;
        }
    }

    /**
     * The context must be able to show a dialog and start activities; the install check runs once,
     * when the dialog is built, not when the button is pressed.
     */
    public static void showProAppDialog(Context context) {
        // open the Pro app if it is installed, otherwise offer it on Google Play
        Intent proAppIntent = context.getPackageManager().getLaunchIntentForPackage("com.example.justcounter.pro");
        // proAppIntent is captured by the click listener, so it must stay effectively final.
        if (proAppIntent != null) {
            new AlertDialog.Builder(context, R.style.MyDialogTheme)
                    .setTitle("Open Just Counter Pro")
                    .setMessage("Please open the Just Counter Pro app to use this feature. The Just Counter Pro app is already installed as a separate app.\n\nTo use it please find \"Just Counter Pro\" app in the app menu of your phone and open it.\nOr click on the \"CONTINUE\" button below.")
                    .setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            context.startActivity(proAppIntent);
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(context, R.style.MyDialogTheme)
                    .setTitle("Get the Just Counter Pro app for additional features")
                    .setMessage("Get the premium version of the \"Just Counter\" app with additional features like: \n1. Create multiple counters.\n2. Customizable theme color for each counter.\n3. Customizable session date.\n\nAvailable on Google Play.")
                    .setPositiveButton("Get it from Google Play", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A web link intent lets whichever app handles the link, such as a
                            // store app or a browser, open the page.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.justcounter.pro"));
                            context.startActivity(intent);
                        }
                    }).show();
        }
    }

    public static void shareApp(Context context) {
        // ACTION_SEND with type text/plain lets any app that accepts shared text receive the
        // message.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareText = "Just Digital Counter - Digital counter on your phone\n"
                + "https://play.google.com/store/apps/details?id=example.counter.app";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Wrapping the intent in a chooser asks the user to pick a target each time instead of
        // using a remembered default.
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
}
