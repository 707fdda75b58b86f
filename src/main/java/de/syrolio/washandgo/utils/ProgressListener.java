/*
 * Callback for integer progress; FileUtils.zip passes the zero-based index of each file it has
 * finished.
 */
package de.syrolio.washandgo.utils;

public interface ProgressListener {
    void onProgress(int progress);
}
