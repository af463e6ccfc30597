/*
 * Legacy counter record: a plain Serializable bean whose counts and dates are held as strings and
 * whose two haptic options are int flags. CounterMapper.toCounterV2 copies every field into a
 * CounterV2 and fills the two fields this type lacks, themeColor with "Default" and totalTimeSpent
 * with "00:00:00".
 */
package just.nnkhire.justcounter.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Counter implements Serializable {
    private long id;
    private String name;
    /**
     * count, lifetimeCount and todaysCount are numeric text, not primitives, so no long or int
     * range limits them; the history code parses such values with BigInteger.
     */
    private String count;
    private String lifetimeCount;
    private String todaysCount;
    private String dateUpdated;
    private String cycleLength;
    private int isRegularHapticFeedbackEnabled;
    private int isSpecialHapticFeedbackEnabled;

    public Counter(long id, String name, String count, String lifetimeCount, String todaysCount, String dateUpdated, String cycleLength, int isRegularHapticFeedbackEnabled, int isSpecialHapticFeedbackEnabled) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.lifetimeCount = lifetimeCount;
        this.todaysCount = todaysCount;
        this.dateUpdated = dateUpdated;
        this.cycleLength = cycleLength;
        this.isRegularHapticFeedbackEnabled = isRegularHapticFeedbackEnabled;
        this.isSpecialHapticFeedbackEnabled = isSpecialHapticFeedbackEnabled;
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

    public String getTodaysCount() {
        return todaysCount;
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

    public void setTodaysCount(String todaysCount) {
        this.todaysCount = todaysCount;
    }
}
