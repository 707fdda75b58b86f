/*
 * Callback pair that receives an Analyzer task id when a task starts or finishes.
 */
package de.syrolio.washandgo.analysis;

public interface AnalysisListener
{
    void onTaskFinished(int task);

    void onTaskStarted(int task);
}
