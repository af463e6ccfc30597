/*
 * Shows CounterHistoryV2 records in a RecyclerView, one recycler_history row each.
 * onCreateViewHolder inflates a row, caches its TextViews in a HistoryViewHolder, and makes a tap
 * report the row position to the HistoryClickListener, which must be the Context passed in.
 * onBindViewHolder hands each position to bindHistory. bindHistory fills in the name, a
 * reformatted date, and today's and lifetime counts with their cycle length and whole-number
 * averages, all passed through formatNumber.
 */
package just.nnkhire.justcounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import just.nnkhire.justcounter.data.CounterHistoryV2;

public class CounterHistoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * This is the caller's list itself, not a copy. Every element must be a CounterHistoryV2, or
     * the cast in bindHistory fails.
     */
    private final List histories;
    private final HistoryClickListener listener;

    /**
     * Parses the text as a BigDecimal, converts it to double and formats it with the default
     * locale's NumberFormat, keeping at most three fraction digits and rounding half up. For
     * example, "1234.5678" becomes "1,234.568" in an English locale. Any failure, such as empty,
     * non-numeric or null text, returns the input unchanged instead of throwing.
     */
    private static String formatNumber(String numberToFormat) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            return numberFormat.format(new BigDecimal(numberToFormat).doubleValue());
        }
        catch (Exception e) {
            return numberToFormat;
        }

    }

    public CounterHistoryAdapter(Context context, List histories) {
        this.context = context;
        this.histories = histories;
        // The Context must implement HistoryClickListener, or this cast throws ClassCastException.
        // A null context leaves listener null, and taps are then ignored.
        listener = (HistoryClickListener) context;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.recycler_history, parent, false);
        final HistoryViewHolder holder = new HistoryViewHolder(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time because holders are reused for other rows.
                    // It can be RecyclerView.NO_POSITION (-1) while an update is pending, and that
                    // value is passed on as is.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }

        });

        return holder;
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // This cast holds because onCreateViewHolder only creates HistoryViewHolder instances.
        bindHistory((HistoryViewHolder) holder, position);

    }

    public void bindHistory(HistoryViewHolder holder, int position) {
        CounterHistoryV2 history = (CounterHistoryV2) histories.get(position);

        holder.nameText.setText(history.getCounterName());

        // The stored date is parsed with the sqlite_date_only pattern and rewritten with
        // local_date_only. If parsing fails, the raw stored text is shown.
        DateFormat sqliteDateFormat = new SimpleDateFormat(context.getString(R.string.sqlite_date_only));
        DateFormat localDateFormat = new SimpleDateFormat(context.getString(R.string.local_date_only));
        String date = history.getDate();
        try {
            date = localDateFormat.format(sqliteDateFormat.parse(date));
        } catch (Exception ignored) {}
        holder.dateText.setText(date);

        final String cycleLength  = history.getCycleLength();

        holder.todaysCountText.setText(formatNumber(history.getTodaysCount()));
        holder.cycleLengthText.setText(formatNumber(cycleLength) + " ×");
        // BigInteger division drops the remainder, so a count of 7 over a cycle length of 2 shows
        // 3.
        holder.todaysAverageText.setText(formatNumber(new BigInteger(history.getTodaysCount())
                .divide(new BigInteger(cycleLength))
                .toString()
        ));

        holder.lifetimeCountText.setText(formatNumber(history.getLifetimeCount()));
        holder.lifetimeCycleLengthText.setText(formatNumber(cycleLength) + " ×");
        holder.lifetimeAverageText.setText(formatNumber(new BigInteger(history.getLifetimeCount())
                .divide(new BigInteger(cycleLength))
                .toString()
        ));

    }

    /**
     * Looks up the row's TextViews once in its constructor, so binding does not search the view
     * tree again.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView dateText;

        TextView todaysCountText;
        TextView cycleLengthText;
        TextView todaysAverageText;

        TextView lifetimeCountText;
        TextView lifetimeCycleLengthText;
        TextView lifetimeAverageText;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.recycler_view_counter_name_text);
            dateText = itemView.findViewById(R.id.recycler_view_counter_date_text);

            todaysCountText = itemView.findViewById(R.id.recycler_view_history_today_count_text);
            cycleLengthText = itemView.findViewById(R.id.recycler_view_history_cycle_length_text);
            todaysAverageText = itemView.findViewById(R.id.recycler_view_counter_today_average_text);

            lifetimeCountText = itemView.findViewById(R.id.recycler_view_history_lifetime_count_text);
            lifetimeCycleLengthText = itemView.findViewById(R.id.recycler_view_history_lifetime_cycle_length_text);
            lifetimeAverageText = itemView.findViewById(R.id.recycler_view_history_lifetime_average_text);
        }

    }

    /**
     * Implemented by the hosting Context, it receives the adapter position of a tapped row.
     */
    public interface HistoryClickListener {
        void onItemClick(int adapterPosition);
    }

}
