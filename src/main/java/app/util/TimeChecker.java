package app.util;

import java.util.regex.Pattern;

/**
 * Checks a clock time given as H:MM or HH:MM, 24-hour.
 */
public class TimeChecker {
    /**
     * Minutes always take two digits: "7:05" and "23:59" pass, while "7:5" and "24:00" fail.
     */
    private static final Pattern TIME = Pattern.compile("([01]?[0-9]|2[0-3]):[0-5][0-9]");

    public boolean isValidTime(String time) {
        return time != null && TIME.matcher(time).matches();
    }
}
