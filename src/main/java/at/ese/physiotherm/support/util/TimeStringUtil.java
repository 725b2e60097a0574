/*
 * Turns a count of seconds into minutes:seconds text with two-digit padding, for example 125
 * becomes 02:05.
 */
package at.ese.physiotherm.support.util;

public class TimeStringUtil {

    public static String getTimeOutOfSeconds(int seconds) {
        StringBuilder timeText = new StringBuilder();
        // Minutes are never folded into hours, so 3725 seconds gives 62:05.
        int minutes = seconds / 60;
        seconds = seconds % 60;

        if (minutes < 10) {
            timeText.append(0);
            timeText.append(minutes);
        } else {
            timeText.append(minutes);
        }
        timeText.append(":");
        if (seconds < 10) {
            timeText.append(0);
            timeText.append(seconds);
        } else {
            timeText.append(seconds);
        }

        return timeText.toString();
    }

}
