/*
 * Shows recorded count history, either for every counter or only for the counter whose id arrives
 * in the launching intent, and for a single counter adds a summary with per-cycle averages.
 * onCreate reads the intent extras and sets the theme before inflating the layout, binds the views
 * and the two DAOs, then calls refreshHistory, which fills the historyList that the RecyclerView
 * adapter is built over. The clear-history menu item asks for two confirmations, deletes rows
 * through CounterHistoryDao and calls refreshHistory again. A counterId of -1 selects the
 * all-counters mode in every branch.
 */
package just.nnkhire.justcounter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import just.nnkhire.justcounter.data.CounterDao;
import just.nnkhire.justcounter.data.CounterHistoryDao;
import just.nnkhire.justcounter.data.CounterV2;
import util.AppUtils;

public class CounterHistoryActivity extends AppCompatActivity implements CounterHistoryAdapter.HistoryClickListener {

    /**
     * -1 stands for all counters. It stays -1 when the intent has no COUNTER_ID extra, and both
     * refreshHistory and the clear action branch on it.
     */
    private long counterId = -1;
    private CounterHistoryDao historyDb;
    /**
     * This is the same instance handed to CounterHistoryAdapter. refreshHistory clears and refills
     * it in place rather than replacing it, so the adapter keeps pointing at the current rows.
     */
    private final List historyList = new ArrayList();
    private CounterDao counterDb;
    private LinearLayout summaryLayout, historyContainer;
    private TextView emptyView, lifetimeCountView, totalCountView, todayCountView, totalAverageView, todayAverageView,
            lifetimeAverageView, cycleLengthView, cycleLabelView, totalLabelView;
    /**
     * Passed to AppUtils.styleForName and colorForName. It stays "Default" unless the Pro build
     * receives a SELECTED_THEME_COLOR extra.
     */
    private String themeColor = "Default";

    /**
     * Reloads historyList and, in single-counter mode, the summary. The counter row is read once;
     * today's, lifetime and monthly totals are then shown, each with an average per cycle. The
     * method ends by showing either the empty message or the list.
     */
    private void refreshHistory() {
        historyList.clear();
        if (counterId == -1) {
            summaryLayout.setVisibility(View.GONE);
            historyList.addAll(historyDb.getAllHistory());
        } else {
            summaryLayout.setVisibility(View.VISIBLE);
            // setup summary here
            CounterV2 counter = counterDb.getCounter(counterId);
            todayCountView.setVisibility(View.VISIBLE);
            todayCountView.setText(AppUtils.formatNumber(counter.getTodaysCount()));
            // The cycle length is shown with a multiplication-sign suffix, for example "108 ×".
            // Both label views copy this exact text.
            cycleLengthView.setText(AppUtils.formatNumber(counter.getCycleLength()) + " \u00d7");
            // Counts are held as decimal strings, so the average uses BigInteger division, which
            // drops the remainder. For example, a count of 250 with a cycle of 108 gives 2.
            todayAverageView.setText(AppUtils.formatNumber
                    (new BigInteger(counter.getTodaysCount())
                            .divide(new BigInteger(counter.getCycleLength()))
                            .toString()));
            lifetimeCountView.setText(AppUtils.formatNumber(counter.getLifetimeCount()));
            cycleLabelView.setText(cycleLengthView.getText().toString());
            lifetimeAverageView.setText(AppUtils.formatNumber
                    (new BigInteger(counter.getLifetimeCount())
                            .divide(new BigInteger(counter.getCycleLength()))
                            .toString()));
            // The monthly total comes from the history table, not from the counter row. It is then
            // divided by the same cycle length in the same way.
            BigInteger totalCount = historyDb.getMonthlyCountTotal(counterId);
            totalCountView.setText(AppUtils.formatNumber(totalCount.toString()));
            totalLabelView.setText(cycleLengthView.getText().toString());
            totalAverageView.setText(AppUtils.formatNumber
                    (totalCount
                            .divide(new BigInteger(counter.getCycleLength()))
                            .toString()));
            historyList.addAll(historyDb.getCounterHistory(counterId));
        }

        // Only visibility changes here. Exactly one of the empty message and the history container
        // is visible afterwards.
        if (historyList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            historyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme has to run before setContentView, or the inflated views keep the default style.
        if (getIntent() != null) {
            counterId = getIntent().getLongExtra("COUNTER_ID", -1);
            // The intent's theme color is honoured only when the package_name resource matches the
            // Pro label.
            if (getString(R.string.package_name).equals("Just Counter Pro")) {
                if (getIntent().getStringExtra("SELECTED_THEME_COLOR") != null)
                    themeColor = getIntent().getStringExtra("SELECTED_THEME_COLOR");
                setTheme(AppUtils.styleForName(themeColor));
            }
        }
        setContentView(R.layout.activity_counter_history);

        Toolbar tb = findViewById(R.id.toolbar);
        tb.setNavigationIcon(R.drawable.ic_arrow_back);
        // In the free build themeColor is never changed, so the toolbar always gets the Default
        // color.
        tb.setBackgroundColor(getResources().getColor(AppUtils.colorForName(themeColor)));

        setSupportActionBar(tb);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyDb = new CounterHistoryDao(this);
        counterDb = new CounterDao(this);
        emptyView = findViewById(R.id.text_view_empty_view);
        lifetimeCountView = findViewById(R.id.text_view_lifetime_count);
        cycleLabelView = findViewById(R.id.text_view_cycle_count_label);
        lifetimeAverageView = findViewById(R.id.text_view_lifetime_average);
        totalCountView = findViewById(R.id.text_view_total_count);
        totalLabelView = findViewById(R.id.text_view_total_label);
        totalAverageView = findViewById(R.id.text_view_total_average);
        todayCountView = findViewById(R.id.text_view_today_count);
        cycleLengthView = findViewById(R.id.text_view_cycle_length);
        todayAverageView = findViewById(R.id.text_view_today_average);
        historyContainer = findViewById(R.id.linearlayout_history_container);
        summaryLayout = findViewById(R.id.linearlayout_summary);
        RecyclerView historyView = findViewById(R.id.recycler_view_counter_history);

        // refreshHistory needs the DAOs and views bound above. It runs before the adapter is
        // built, so the adapter starts with the loaded rows.
        refreshHistory();
        CounterHistoryAdapter historyAdapter = new CounterHistoryAdapter(this, historyList);
        historyView.setLayoutManager(new LinearLayoutManager(this));
        historyView.setItemAnimator(new DefaultItemAnimator());
        historyView.setAdapter(historyAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_counter_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // clear history
        if (item.getItemId() == R.id.menu_clear_history) {
            String title, message, counterName;
            // A counterId of 0 or above names the counter in the title and message. Only -1 gives
            // the all-history wording.
            if (counterId > -1) {
                counterName = counterDb.getCounter(counterId).getName();
                title = "Clear history of \"" + counterName + "\"?";
                message = "If you click \"CLEAR\" button below, all history associated with the counter " +
                        "\"" + counterName + "\" will be deleted permanently.";
            } else {
                title = "Clear all history?";
                message = "If you click \"CLEAR\" button below, all history associated with all the " +
                        "counters will be deleted permanently.";
            }
            // This second-stage dialog is built but not shown here. Tapping CLEAR on the first
            // dialog opens it, and only its own CLEAR deletes anything.
            final MaterialAlertDialogBuilder clearDialog = new MaterialAlertDialogBuilder(this, R.style.AppTheme_Dialog)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Are you sure?")
                    .setMessage(message)
                    .setPositiveButton("CLEAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes every history row in all-counters mode, or only this
                            // counter's rows otherwise. It then reloads the summary and list.
                            if (counterId == -1)
                                historyDb.deleteAll();
                            else
                                historyDb.deleteByCounterId(counterId);
                            refreshHistory();
                        }
                    })
                    .setNegativeButton("CANCEL", null);
            // This is the dialog shown first. Its CLEAR only opens clearDialog, so deletion needs
            // two confirmations, and CANCEL on either dialog leaves the data unchanged.
            new MaterialAlertDialogBuilder(this, R.style.AppTheme_Dialog)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("CLEAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearDialog.show();
                        }
                    })
                    .setNegativeButton("CANCEL", null)
                    .show();
            return true;
        }
        // Returning false lets other handlers process menu items this screen does not own.
        return false;
    }
}
