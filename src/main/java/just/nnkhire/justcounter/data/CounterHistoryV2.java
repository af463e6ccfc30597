/*
 * One row of table_counter_history, as a Serializable bean with no logic beyond field access. The
 * constructor's parameter order matches the column positions 0 to 9 that CounterHistoryDao reads
 * by index. count, lifetimeCount and todaysCount hold numeric text, which the DAO parses as
 * BigInteger when it sums.
 */
package just.nnkhire.justcounter.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class CounterHistoryV2 implements Serializable {
    private long id;
    private long counterId;
    private String counterName;
    /**
     * CounterHistoryDao compares this text exactly as part of the counterId-plus-date row key and
     * orders rows by DATETIME(date).
     */
    private String date;
    private String count;
    private String lifetimeCount;
    /**
     * A trimmed value of "0" hides the row from getAllHistory and getCounterHistory.
     */
    private String todaysCount;
    private String cycleLength;
    private String themeColor;
    /**
     * insertHistory and upsertHistory do not write this field; CounterMapper.toHistoryV2 sets it
     * to "00:00:00".
     */
    private String timeSpent;

    public CounterHistoryV2(long id, long counterId, String counterName, String date, String count, String lifetimeCount, String todaysCount, String cycleLength, String themeColor, String timeSpent) {
        this.id = id;
        this.counterId = counterId;
        this.counterName = counterName;
        this.date = date;
        this.count = count;
        this.lifetimeCount = lifetimeCount;
        this.todaysCount = todaysCount;
        this.cycleLength = cycleLength;
        this.themeColor = themeColor;
        this.timeSpent = timeSpent;
    }

    public String getCount() {
        return count;
    }

    public long getCounterId() {
        return counterId;
    }

    public String getCounterName() {
        return counterName;
    }

    public String getCycleLength() {
        return cycleLength;
    }

    public String getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getLifetimeCount() {
        return lifetimeCount;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public String getTodaysCount() {
        return todaysCount;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCounterId(long counterId) {
        this.counterId = counterId;
    }

    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    public void setCycleLength(String cycleLength) {
        this.cycleLength = cycleLength;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLifetimeCount(String lifetimeCount) {
        this.lifetimeCount = lifetimeCount;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    public void setTodaysCount(String todaysCount) {
        this.todaysCount = todaysCount;
    }
}
