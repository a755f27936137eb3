package app.stepsync;

import android.app.Activity;

import com.melvirio.mcare.MCareApplication;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.TreeMap;

import health.HealthStore;

/**
 * One step read for a patient: the platform's step records from start to end (days "yyyy-MM-dd",
 * inclusive) summed per day into the patient's StepDatabase. Built, it waits for the app's
 * HealthClient to run it.
 */
public class HealthConnector {

    public HealthClient healthClient;

    private final String pid;
    private final StepDatabase stepDb;
    private final String start;
    private final String end;

    public HealthConnector(Activity activity, String pid, StepDatabase stepDb, String start, String end) {
        this.pid = pid;
        this.stepDb = stepDb;
        this.start = start;
        this.end = end;
        ((MCareApplication) activity.getApplicationContext()).healthClient.connector = this;
    }

    /**
     * Returns the days written, as "yyyy-MM-dd=steps" pairs.
     */
    String sync() {
        ZoneId zone = ZoneId.systemDefault();
        // TreeMap keeps the days sorted, so they are saved and returned oldest first.
        Map<String, Long> days = new TreeMap<>();
        // The end becomes exclusive by taking the start of the next day: end D reads up to the
        // midnight that begins D+1.
        for (HealthStore.StepRecord r : HealthStore.readSteps(LocalDate.parse(start).atStartOfDay(zone).toInstant(),
                LocalDate.parse(end).plusDays(1).atStartOfDay(zone).toInstant())) {
            // A record counts toward the day it starts on in the device's zone, so one that spans
            // midnight goes wholly to the first day.
            days.merge(r.start.atZone(zone).toLocalDate().toString(), r.count, Long::sum);
        }
        for (Map.Entry<String, Long> day : days.entrySet()) {
            stepDb.saveSteps(day.getKey(), day.getValue());
        }
        // Returns text in the form "{day=steps, ...}", or "{}" when there are no records.
        return days.toString();
    }
}
