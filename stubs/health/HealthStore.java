package health;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's health platform (Health Connect, which isn't served): it holds the step
 * records the device has and returns those that start in an asked time range.
 */
public class HealthStore {

    public static final class StepRecord {
        public final Instant start;
        public final Instant end;
        public final long count;

        public StepRecord(Instant start, Instant end, long count) {
            this.start = start;
            this.end = end;
            this.count = count;
        }
    }

    private static final List<StepRecord> records = new ArrayList<>();

    public static synchronized void insert(StepRecord record) {
        records.add(record);
    }

    public static synchronized List<StepRecord> readSteps(Instant from, Instant to) {
        List<StepRecord> found = new ArrayList<>();
        for (StepRecord r : records) {
            if (!r.start.isBefore(from) && r.start.isBefore(to)) found.add(r);
        }
        return found;
    }
}
