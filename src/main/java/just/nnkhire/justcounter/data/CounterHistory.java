/*
 * Legacy per-counter history record with its counts and date held as strings, a Serializable bean
 * with no logic. CounterMapper.toHistoryV2 turns it into a CounterHistoryV2. The mapper keeps all
 * seven fields and, because this type has none of them, fills cycleLength with "100", themeColor
 * with "Default" and timeSpent with "00:00:00".
 */
package just.nnkhire.justcounter.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class CounterHistory implements Serializable {
    private long id;
    private long counterId;
    private String counterName;
    private String date;
    private String count;
    private String lifetimeCount;
    private String todaysCount;

    public CounterHistory(long id, long counterId, String counterName, String date, String count, String lifetimeCount, String todaysCount) {
        this.id = id;
        this.counterId = counterId;
        this.counterName = counterName;
        this.date = date;
        this.count = count;
        this.lifetimeCount = lifetimeCount;
        this.todaysCount = todaysCount;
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

    public String getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getLifetimeCount() {
        return lifetimeCount;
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

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLifetimeCount(String lifetimeCount) {
        this.lifetimeCount = lifetimeCount;
    }

    public void setTodaysCount(String todaysCount) {
        this.todaysCount = todaysCount;
    }
}
