/*
 * Finds groups of files with identical content in two passes. Files are first bucketed by byte
 * length, and only buckets holding more than one file are read and hashed with SHA-1, so a file
 * whose size is unique is never opened. Hash buckets with more than one member become result
 * groups, which are then ordered by the space they occupy. All methods are static and keep no
 * state between calls.
 */
package de.syrolio.washandgo.analysis;

import de.syrolio.washandgo.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DuplicateAnalyzer {


    /**
     * Returns groups of at least two files each. A file of zero length never appears, and a file
     * that cannot be read is left out of its group.
     */
    public static ArrayList<ArrayList<FileInfo>> findDuplicates(ArrayList<FileInfo> allFiles) {

        HashMap<Long, ArrayList<FileInfo>> filesBySize = findDuplicateSizes(allFiles);

        ArrayList<ArrayList<FileInfo>> duplicateFiles = new ArrayList<>();
        //now check for hashes of those with same size

        for (Map.Entry<Long, ArrayList<FileInfo>> entry : filesBySize.entrySet()) {
            ArrayList<FileInfo> files = entry.getValue();
            if (files.size() > 1) {
                duplicateFiles.addAll(findDuplicateHashes(files));
            }
        }
        // Orders groups by member count times file size, largest first: three 100-byte copies
        // (300) come before two 120-byte copies (240). Passing size1 as the argument to
        // size2.compareTo is what makes the order descending, and an empty group counts as 0.
        Collections.sort(duplicateFiles, new Comparator<ArrayList<FileInfo>>() {
            @Override
            public int compare(ArrayList<FileInfo> group1, ArrayList<FileInfo> group2) {
                Long size1 = 0L;
                if (group1.size() > 0) size1 = (group1.size() * group1.get(0).getFileSize());
                Long size2 = 0L;
                if (group2.size() > 0) size2 = (group2.size() * group2.get(0).getFileSize());
                return size2.compareTo(size1);

            }
        });

        return duplicateFiles;
    }


    /**
     * Checks all files for same size
     */
    private static HashMap<Long, ArrayList<FileInfo>> findDuplicateSizes(ArrayList<FileInfo> allFiles) {
        HashMap<Long, ArrayList<FileInfo>> filesBySize = new HashMap<>();

        for (int i = 0; i < allFiles.size(); i++) {
            long length = allFiles.get(i).getFileSize();
            // Lengths of zero are skipped, so empty files are never grouped and never reported as
            // duplicates of each other.
            if (length > 0) {
                if (!filesBySize.containsKey(length)) {
                    filesBySize.put(length, new ArrayList<FileInfo>());
                }
                filesBySize.get(length).add(allFiles.get(i));
            }
        }
        return filesBySize;
    }

    private static ArrayList<ArrayList<FileInfo>> findDuplicateHashes(ArrayList<FileInfo> sameSizeFiles) {
        HashMap<String, ArrayList<FileInfo>> filesByHash = new HashMap<>();

        for (int i = 0; i < sameSizeFiles.size(); i++) {
            FileInfo info = sameSizeFiles.get(i);
            // A file that fails to hash is logged and dropped. In a size bucket of two where one
            // read fails, the other file is left alone in its hash bucket and yields no group.
            try {
                String sha1 = createSha1(info.getFile());
                if (!filesByHash.containsKey(sha1)) {
                    filesByHash.put(sha1, new ArrayList<FileInfo>());
                }
                filesByHash.get(sha1).add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ArrayList<ArrayList<FileInfo>> lists = new ArrayList<>();
        Iterator<Map.Entry<String, ArrayList<FileInfo>>> iterator = filesByHash.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<FileInfo>> entry = iterator.next();
            ArrayList<FileInfo> list = entry.getValue();
            if (list.size() > 1) {
                lists.add(list);
            }
            iterator.remove();
        }
        return lists;
    }


    public static String createSha1(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // If the file cannot be opened, the exception is thrown before the try, so there is
        // nothing to close. Once the file is open, the finally block closes the stream even if a
        // read fails.
        InputStream fis = new FileInputStream(file);
        try {
            int n = 0;
            byte[] buffer = new byte[8192];
            // Loops until read reports end of stream with -1. The n > 0 check keeps that final -1
            // from being passed to update as a length.
            while (n != -1) {
                n = fis.read(buffer);
                if (n > 0) {
                    digest.update(buffer, 0, n);
                }
            }
        } finally {
            fis.close();
        }
        // The result is the digest's signed bytes in the bracketed, comma-separated form of
        // Arrays.toString, not hex. Callers here only compare it for equality as a map key.
        return Arrays.toString(digest.digest());
    }
}
