/*
 * Turns a millisecond duration into text made of hours, minutes and seconds, each followed by a
 * localized unit suffix from string resources and joined by single spaces.
 */
package de.syrolio.washandgo.utils;

import android.content.Context;

import de.syrolio.washandgo.R;

import java.util.concurrent.TimeUnit;

public class AppDateUtils {

    public static String formatDuration(Context context, Long duration) {
        // Zero gives a dash, but a nonzero duration under one second skips all three parts below
        // and returns an empty string.
        if (duration == 0) {
            return "-";
        }
        String durationAsString = "";
        // Each unit is split off in turn, so 3,725,000 ms gives 1 hour, then 125,000 ms left gives
        // 2 minutes, then 5,000 ms gives 5 seconds; a zero part is left out entirely, e.g.
        // 3,605,000 ms gives only hours and seconds.
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration = duration - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration = duration - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        if (hours > 0) {
            durationAsString = hours + context.getString(R.string.hour);
        }
        if (minutes > 0) {
            if (hours > 0) {
                durationAsString += " ";
            }
            durationAsString += minutes + context.getString(R.string.minute);
        }
        if (seconds > 0) {
            if (hours > 0 || minutes > 0) {
                durationAsString += " ";
            }
            durationAsString += seconds + context.getString(R.string.second);
        }
        return durationAsString;
    }
}
