/*
 * Holds total and free memory as public fields, both zero until a caller fills them.
 */
package de.syrolio.washandgo.model;

public class MemoryInfo {
    public long totalMemory = 0;
    public long freeMemory = 0;
}
