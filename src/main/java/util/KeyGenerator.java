package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stamps a registration: the key starts with today's yyyyMMdd, which the registrars read back as
 * the date of the last update.
 */
public class KeyGenerator {

    public String generate() {
        // Locale.US keeps ASCII digits on every device; two calls in one millisecond give the same
        // key.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
