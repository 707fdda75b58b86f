/*
 * Defines the action names and extra keys for task and progress broadcasts, and sends them as
 * implicit broadcasts that carry a bundle of extras.
 */
package de.syrolio.washandgo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastHelper {

    // Broadcasts
    public static final String TASK_STARTED = "de.syrolio.washandgo.task_started";
    public static final String TASK_FINISHED = "de.syrolio.washandgo.task_finished";
    public static final String ALL_TASKS_STARTED = "de.syrolio.washandgo.all_tasks_started";
    public static final String ALL_TASKS_FINISHED = "de.syrolio.washandgo.all_tasks_finished";
    public static final String PROGRESS = "de.syrolio.washandgo.progress";

    // Bundle Args
    public static final String ARG_PROGRESS = "progress";
    public static final String ARG_TASK = "task";


    /**
     * Sends the action with an empty bundle, so the intent still has an extras bundle.
     */
    public static void broadcast(Context context, String action) {
        broadcast(context, action, new Bundle());
    }

    public static void broadcast(Context context, String action, Bundle b) {
        Intent intent = new Intent();
        intent.putExtras(b);
        // No component or package is set, so the broadcast goes to whatever receivers are
        // registered for this action.
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
}
