/*
 * Writes files through TestEnv with chosen sizes and last arguments, passes them to
 * DuplicateAnalyzer.findDuplicates in mixed order, and checks the groups that come back. Only
 * files that are equal in size and, as the test treats them, in content are grouped. Empty files
 * and unmatched files are left out, and groups are ordered by total bytes, heaviest first.
 */
package de.syrolio.washandgo.analysis;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.model.FileInfo;

@RunWith(RobolectricTestRunner.class)
public class DuplicateAnalyzerTest {

    @Before
    public void setUp() {
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    /**
     * Wraps each file in a FileInfo, keeping the order of the arguments.
     */
    private static ArrayList<FileInfo> infos(File... files) {
        ArrayList<FileInfo> list = new ArrayList<>();
        for (File file : files) list.add(new FileInfo(file));
        return list;
    }

    @Test
    public void groupsEqualContentOnlyAndPutsTheHeaviestGroupFirst() throws Exception {
        // s1, s2 and s3 share size and last argument, so they form one group of three.
        File small1 = TestEnv.write("DupRules/s1.txt", 100, 1);
        File small2 = TestEnv.write("DupRules/s2.txt", 100, 1);
        File small3 = TestEnv.write("DupRules/s3.txt", 100, 1);
        // Same size as s1 but a different last argument, so the test expects it in no group.
        File sameSizeOther = TestEnv.write("DupRules/other.txt", 100, 2);
        File big1 = TestEnv.write("DupRules/b1.jpg", 400, 3);
        File big2 = TestEnv.write("DupRules/b2.jpg", 400, 3);
        File empty1 = TestEnv.write("DupRules/e1.txt", 0, 0);
        File empty2 = TestEnv.write("DupRules/e2.txt", 0, 0);
        File single = TestEnv.write("DupRules/single.txt", 50, 1);

        // The input is shuffled so that any grouping or ordering comes from the analyzer.
        ArrayList<ArrayList<FileInfo>> groups = DuplicateAnalyzer.findDuplicates(
                infos(small1, big1, sameSizeOther, small2, empty1, big2, empty2, single, small3));

        // 2 x 400 bytes weigh more than 3 x 100; the file of the same size but other content,
        // the empty files and the single file are in no group.
        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).size());
        // The first group weighs 2 * 400 = 800 bytes against 3 * 100 = 300 for the second.
        assertEquals(400, groups.get(0).get(0).getFileSize());
        assertEquals(3, groups.get(1).size());
        for (FileInfo info : groups.get(1)) assertEquals(100, info.getFileSize());
    }
}
