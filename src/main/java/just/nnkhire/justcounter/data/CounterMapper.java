package just.nnkhire.justcounter.data;

/**
 * Converts old-format records to the V2 classes. Fields the old formats lack get fixed defaults,
 * and ids and counts are copied unchanged.
 */
abstract class CounterMapper {

    /**
     * Map a CounterHistory object to a CounterHistoryV2 object.
     *
     * @param counterHistory Object to be mapped.
     * @return a CounterHistoryV2 object mapped from counterHistory.
     */
    public static CounterHistoryV2 toHistoryV2(CounterHistory counterHistory) {
        return new CounterHistoryV2(
                counterHistory.getId(),
                counterHistory.getCounterId(),
                counterHistory.getCounterName(),
                counterHistory.getDate(),
                counterHistory.getCount(),
                counterHistory.getLifetimeCount(),
                counterHistory.getTodaysCount(),
                "100", // Cycle Length not available, so defaulting to "100"
                "Default", // Theme Color not available, so defaulting to "Default"
                "00:00:00" // Time Spent not available, so defaulting to "00:00:00"
        );
    }

    /**
     * Map a Counter object to a CounterV2 object.
     *
     * @param counter Object to be mapped.
     * @return a CounterV2 object mapped from counter.
     */
    public static CounterV2 toCounterV2(Counter counter) {
        // Cycle length is copied from Counter here, while history mapping always sets it to '100'.
        return new CounterV2(
                counter.getId(),
                counter.getName(),
                counter.getCount(),
                counter.getLifetimeCount(),
                counter.getTodaysCount(),
                counter.getDateUpdated(),
                counter.getCycleLength(),
                counter.getIsRegularHapticFeedbackEnabled(),
                counter.getIsSpecialHapticFeedbackEnabled(),
                "Default", // Theme Color not available, so defaulting to "Default"
                "00:00:00" // Total Time Spent not available, so defaulting to "00:00:00"
        );
    }
}
