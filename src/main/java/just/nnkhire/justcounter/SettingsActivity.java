/*
 * Hosts SettingsFragment under a toolbar whose back arrow finishes the screen. onCreate stores the
 * target counter id in the static counterId before inflating the layout. In the Pro build, and
 * only outside night mode, it applies the theme color from the intent.
 */
package just.nnkhire.justcounter;

import settings.SettingsFragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

public class SettingsActivity extends AppCompatActivity {

    private String themeColor = "Default";
    /**
     * Being static, it can be read without a reference to this activity. It falls back to 1 when
     * the intent has no COUNTER_ID extra.
     */
    public static long counterId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            counterId = getIntent().getLongExtra("COUNTER_ID", 1);
            // In night mode, or in the free build, themeColor stays "Default", so the toolbar gets
            // the Default color.
            if (isNotNightMode(SettingsActivity.this)
                    && getString(R.string.package_name).equals("Just Counter Pro")) {
                if (getIntent().getStringExtra("SELECTED_THEME_COLOR") != null)
                    themeColor = getIntent().getStringExtra("SELECTED_THEME_COLOR");
                setTheme(AppUtils.styleForName(themeColor));
            }
            Log.i("SettingsActivity", "onCreate: COUNTER_ID = " + counterId);
        }

        setContentView(R.layout.activity_settings);

        Toolbar tb = findViewById(R.id.toolbar);
        tb.setNavigationIcon(R.drawable.ic_arrow_back);
        tb.setBackgroundColor(getResources().getColor(AppUtils.colorForName(themeColor)));
        setSupportActionBar(tb);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.actionbar_bg_counter_list));
        }

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout_settings_container, new SettingsFragment())
                .commit();
    }

    // True unless the configuration reports night mode as active.
    public boolean isNotNightMode(Context context) {
        // Masks uiMode down to its night bits. Both the "no" and "undefined" values count as not
        // night mode.
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
    }
}
