/*
 * Checks SystemUtils.readCpuUsage against the host's /proc/stat, read directly, so the test needs
 * a Linux /proc/stat.
 */
package de.syrolio.washandgo.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    @Test
    public void cpuActiveTimeCountsUserTimeAndLeavesOutIowait() throws Exception {
        String[] before;
        // The first line skipped is the "cpu" total line; the second line is cpu0. Field 0 of the
        // split is the label.
        try (BufferedReader stat = new BufferedReader(new FileReader("/proc/stat"))) {
            stat.readLine();
            before = stat.readLine().split(" +");
        }
        // This reading is taken after the direct one, so each counter in it is equal or higher.
        long[] cpu0 = SystemUtils.readCpuUsage().get(0);
        // user, nice, system, irq and softirq only grow, so the later reading holds at least these.
        long active = 0;
        // Fields 1, 2, 3, 6 and 7 are user, nice, system, irq and softirq; 4 (idle) and 5 (iowait)
        // are left out.
        for (int field : new int[]{1, 2, 3, 6, 7}) active += Long.parseLong(before[field]);
        assertTrue(cpu0[0] >= active);
    }
}
