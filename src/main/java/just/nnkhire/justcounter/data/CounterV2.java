/*
 * Current counter record: a Serializable bean that adds themeColor and totalTimeSpent to the
 * legacy Counter fields. Values come either from the constructor or from
 * CounterMapper.toCounterV2, which sets those two fields to "Default" and "00:00:00".
 * CounterHistoryDao.updateCounterName reads name, cycleLength and themeColor from it to refresh
 * the counter's history rows.
 */
package just.nnkhire.justcounter.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class CounterV2 implements Serializable {
    private long id;
    private String name;
    /**
     * count, lifetimeCount and todaysCount hold numeric text rather than numbers, so readers must
     * parse them; the history code uses BigInteger for the same kind of value.
     */
    private String count;
    private String lifetimeCount;
    private String todaysCount;
    private String dateUpdated;
    private String cycleLength;
    private int    isRegularHapticFeedbackEnabled;
    private int    isSpecialHapticFeedbackEnabled;
    /**
     * Can be null, for example after setThemeColor(null) or a null constructor argument;
     * getThemeColor hides that from callers.
     */
    private String themeColor;
    private String totalTimeSpent;

    public CounterV2(long id, String name, String count, String lifetimeCount, String todaysCount, String dateUpdated, String cycleLength, int isRegularHapticFeedbackEnabled, int isSpecialHapticFeedbackEnabled, String themeColor, String totalTimeSpent) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.lifetimeCount = lifetimeCount;
        this.todaysCount = todaysCount;
        this.dateUpdated = dateUpdated;
        this.cycleLength = cycleLength;
        this.isRegularHapticFeedbackEnabled = isRegularHapticFeedbackEnabled;
        this.isSpecialHapticFeedbackEnabled = isSpecialHapticFeedbackEnabled;
        this.themeColor = themeColor;
        this.totalTimeSpent = totalTimeSpent;
    }

    public String getCount() {
        return count;
    }

    public String getCycleLength() {
        return cycleLength;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public long getId() {
        return id;
    }

    public int getIsRegularHapticFeedbackEnabled() {
        return isRegularHapticFeedbackEnabled;
    }

    public int getIsSpecialHapticFeedbackEnabled() {
        return isSpecialHapticFeedbackEnabled;
    }

    public String getLifetimeCount() {
        return lifetimeCount;
    }

    public String getName() {
        return name;
    }

    /**
     * A null value falls back to "Default", the same value CounterMapper uses, so callers never
     * receive null here even though the field can hold it.
     */
    public String getThemeColor() {
        return themeColor == null ? "Default" : themeColor;
    }

    public String getTodaysCount() {
        return todaysCount;
    }

    /**
     * Unlike getThemeColor, returns the raw field, so the result can be null.
     */
    public String getTotalTimeSpent() {
        return totalTimeSpent;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCycleLength(String cycleLength) {
        this.cycleLength = cycleLength;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsRegularHapticFeedbackEnabled(int isRegularHapticFeedbackEnabled) {
        this.isRegularHapticFeedbackEnabled = isRegularHapticFeedbackEnabled;
    }

    public void setIsSpecialHapticFeedbackEnabled(int isSpecialHapticFeedbackEnabled) {
        this.isSpecialHapticFeedbackEnabled = isSpecialHapticFeedbackEnabled;
    }

    public void setLifetimeCount(String lifetimeCount) {
        this.lifetimeCount = lifetimeCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setTodaysCount(String todaysCount) {
        this.todaysCount = todaysCount;
    }

    public void setTotalTimeSpent(String totalTimeSpent) {
        this.totalTimeSpent = totalTimeSpent;
    }
}
