package de.priradex.abcore.logging;

import android.util.Log;

/**
 * Logs under a tag taken from the caller: a String is used as is, any other object gives its
 * simple class name (an anonymous class gives the name of its enclosing class).
 */
public class LogIt {

    public static void d(Object tag, String message) {
        Log.d(tagOf(tag), String.valueOf(message));
    }

    public static void e(Object tag, String message) {
        Log.e(tagOf(tag), String.valueOf(message));
    }

    private static String tagOf(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag == null) {
            return "LogIt";
        }
        Class<?> clazz = tag.getClass();
        while (clazz.isAnonymousClass() && clazz.getEnclosingClass() != null) {
            clazz = clazz.getEnclosingClass();
        }
        return clazz.getSimpleName();
    }
}
