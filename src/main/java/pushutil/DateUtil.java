package pushutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the push registration's update check.
 */
public class DateUtil {

    /**
     * Today moved by the given days, in the given format (yyyyMMdd when empty).
     */
    public String getOffsetDate(int days, String format) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends; negative days go back.
        calendar.add(Calendar.DATE, days);
        // Locale.US keeps the digits Western whatever the device locale is.
        return new SimpleDateFormat(format.isEmpty() ? "yyyyMMdd" : format, Locale.US).format(calendar.getTime());
    }
}
