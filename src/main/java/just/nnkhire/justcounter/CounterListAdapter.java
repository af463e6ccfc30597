/*
 * Fills a RecyclerView with CounterV2 rows from recycler_counter and reports taps and long presses
 * by position to the CounterClickListener the Context must implement. bindCounter tints the row
 * icon with the counter's theme color and shows the name and last update date. It also shows
 * today's and lifetime counts with the cycle length, and each count divided by it. When that
 * division fails, both averages show "---". One dialog at a time then offers to open
 * UpdateCounterActivity for that counter, passing its id under the extra key that activity reads.
 */
package just.nnkhire.justcounter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import just.nnkhire.justcounter.data.CounterV2;
import util.AppUtils;

public class CounterListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List counters;
    private final CounterClickListener listener;
    /**
     * Holds the last dialog raised for an invalid cycle length. It is shared by all rows, so at
     * most one such dialog shows at a time.
     */
    private AlertDialog invalidCycleDialog;

    public CounterListAdapter(Context context, List counters) {
        this.context = context;
        this.counters = counters;
        // The Context must implement CounterClickListener, or this cast throws ClassCastException.
        listener = (CounterClickListener) context;
    }

    public void bindCounter(CounterViewHolder holder, int position) {

        CounterV2 counter = (CounterV2) counters.get(position);


        // AppUtils.colorForName yields a color resource id from the stored theme color, and
        // ContextCompat.getColor resolves it for the tint.
        ImageViewCompat.setImageTintList(holder.iconView,
                ColorStateList.valueOf(ContextCompat.getColor(
                        context,
                        AppUtils.colorForName(counter.getThemeColor())
                ))
        );
        holder.nameText.setText(counter.getName());
        // Selecting the name view lets a TextView set to marquee ellipsizing scroll a long name.
        holder.nameText.setSelected(true);

        DateFormat sqliteDateFormat = new SimpleDateFormat(context.getString(R.string.sqlite_date_only));
        DateFormat sqliteDateTimeFormat = new SimpleDateFormat(context.getString(R.string.sqlite_date_time));
        DateFormat localDateFormat = new SimpleDateFormat(context.getString(R.string.local_date_only));

        // If neither date pattern parses the stored text, the exception is swallowed and the raw
        // string is shown.
        String date = counter.getDateUpdated();
        try {
            // Dates longer than 10 characters carry a time part
            if ( date.length() > 10 ) {
                date = localDateFormat.format(sqliteDateTimeFormat.parse(date));
            }
            else {
                date = localDateFormat.format(sqliteDateFormat.parse(date));
            }
        } catch (Exception ignored) {}
        holder.dateText.setText(date);

        holder.todaysCountText.setText(formatNumber(counter.getTodaysCount()));
        holder.todaysCycleLengthText.setText(formatNumber(counter.getCycleLength()) + " ×");

        holder.lifetimeCountText.setText(formatNumber(counter.getLifetimeCount()));
        holder.lifetimeCycleLengthText.setText(formatNumber(counter.getCycleLength()) + " ×");

        // Both averages share one try block, so a failure in either replaces both with "---".
        // Failures include a zero cycle length raising ArithmeticException and non-numeric text
        // raising NumberFormatException. With counts 10 and 25 and a cycle length of 4, the
        // averages show 2 and 6, with the remainders dropped.
        try {
            holder.todaysAverageText.setText(formatNumber(new BigInteger(counter.getTodaysCount())
                    .divide(new BigInteger(counter.getCycleLength()))
                    .toString()
            ));
            holder.lifetimeAverageText.setText(formatNumber(new BigInteger(counter.getLifetimeCount())
                    .divide(new BigInteger(counter.getCycleLength()))
                    .toString()
            ));
        } catch (Exception e) {
            holder.todaysAverageText.setText("---");
            holder.lifetimeAverageText.setText("---");

            // The dialog is raised from binding, so it appears again each time this row is bound
            // while the cycle length stays invalid, but not while the last one still shows.
            if (invalidCycleDialog != null && invalidCycleDialog.isShowing()) return;
            invalidCycleDialog = new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_rounded)
                    .setTitle("Invalid cycle length")
                    .setMessage("Cycle length of counter \"" + counter.getName() + "\" is 0, which is invalid.\n" +
                            "Please change the cycle length to a valid number greater than or equal to 1.")
                    .setPositiveButton("Change cycle length", (dialogInterface, i) -> {
                        // This key must match the one UpdateCounterActivity.onCreate reads. The
                        // counter is captured from this bind, so the id is that of the row bound
                        // when the dialog was built.
                        Intent updateCounterIntent = new Intent(context, UpdateCounterActivity.class);
                        updateCounterIntent.putExtra("counterIdToBeUpdated", counter.getId());
                        context.startActivity(updateCounterIntent);
                    })
                    .show();
        }

    }

    @NonNull
    @Override
    public CounterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.recycler_counter, parent, false);
        final CounterViewHolder holder = new CounterViewHolder(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time because holders are recycled. It may be
                    // RecyclerView.NO_POSITION (-1) while an update is pending.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }

        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                }
                // Returning true marks the long press as consumed, so the plain click listener
                // does not also fire.
                return true;
            }

        });

        return holder;
    }

    @Override
    public int getItemCount() {
        return counters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindCounter((CounterViewHolder) holder, position);

    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter. It finds the
     * row's views once when it is created.
     */
    class CounterViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView dateText;

        TextView todaysCountText;
        TextView todaysCycleLengthText;
        TextView todaysAverageText;

        TextView lifetimeCountText;
        TextView lifetimeCycleLengthText;
        TextView lifetimeAverageText;

        ImageView iconView;

        public CounterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.recycler_view_counter_name_text);
            dateText = itemView.findViewById(R.id.recycler_view_counter_date_text);

            todaysCountText = itemView.findViewById(R.id.recycler_view_counter_all_count_text);
            todaysCycleLengthText = itemView.findViewById(R.id.recycler_view_counter_todays_cycle_length_text);
            todaysAverageText = itemView.findViewById(R.id.recycler_view_counter_todays_average_text);

            lifetimeCountText = itemView.findViewById(R.id.recycler_view_counter_digits_after_point_count_text);
            lifetimeCycleLengthText = itemView.findViewById(R.id.recycler_view_counter_lifetime_cycle_length_text);
            lifetimeAverageText = itemView.findViewById(R.id.recycler_view_counter_lifetime_average_text);

            iconView = itemView.findViewById(R.id.item_counter_icon_view);
        }

    }

    /**
     * Implemented by the hosting Context, where a tap and a long press each report the row's
     * adapter position.
     */
    public interface CounterClickListener {
        void onItemClick(int adapterPosition);
        void onItemLongClick(int adapterPosition);
    }

    /**
     * The text is read as a BigDecimal, converted to double and formatted in the default locale,
     * rounding half up to at most three fraction digits. For example, "1234.5678" becomes
     * "1,234.568" in an English locale. Unparseable or null text comes back unchanged.
     */
    String formatNumber(String numberToFormat) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            return numberFormat.format(new BigDecimal(numberToFormat).doubleValue());
        }
        catch (Exception e) {
            return numberToFormat;
        }

    }

}
