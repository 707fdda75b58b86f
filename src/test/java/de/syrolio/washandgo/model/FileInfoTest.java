/*
 * Checks that FileInfo picks its type from the lower-case ending of the file name. Known endings
 * map to MUSIC, IMAGE, MOVIE, DOCUMENT or INSTALLATION_FILE, while an upper-case ending, a name
 * without an ending, and the root give UNDEFINED.
 */
package de.syrolio.washandgo.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileInfoTest {

    private static FileInfo.Type typeOf(String name) {
        // The parent path is fixed, so only the name decides the type.
        return new FileInfo(new File("/storage/emulated/0/x/" + name)).type;
    }

    @Test
    public void typeFollowsTheLowerCaseEnding() {
        assertEquals(FileInfo.Type.MUSIC, typeOf("song.flac"));
        assertEquals(FileInfo.Type.IMAGE, typeOf("photo.jpeg"));
        assertEquals(FileInfo.Type.MOVIE, typeOf("clip.mov"));
        assertEquals(FileInfo.Type.DOCUMENT, typeOf("sheet.xlsx"));
        assertEquals(FileInfo.Type.INSTALLATION_FILE, typeOf("game.apk"));
        // Matching is case-sensitive: "JPG" is not recognised, although "jpeg" is.
        assertEquals(FileInfo.Type.UNDEFINED, typeOf("PHOTO.JPG"));
        assertEquals(FileInfo.Type.UNDEFINED, typeOf("notes"));
        // The root has an empty name and still yields UNDEFINED.
        assertEquals(FileInfo.Type.UNDEFINED, new FileInfo(new File("/")).type);
    }
}
