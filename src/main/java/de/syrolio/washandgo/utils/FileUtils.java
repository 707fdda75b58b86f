/*
 * Gathers file helpers for a storage cleaner: fixed external-storage paths, size formatting, file
 * age, recursive directory size and emptying, zipping a file selection, and launching pickers
 * through intents. zip is the central path. It creates a timestamped archive under a base folder.
 * It then streams each selected file into an entry named either from its storage-relative path or
 * from a type folder plus a deduplicated file name. After each file it reports the finished index
 * to a ProgressListener and polls a shared AtomicBoolean to stop early.
 */
package de.syrolio.washandgo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.FileInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    public static final String PATH_TO_DOWNLOADS = "/storage/emulated/0/Download/";
    public static final String PATH_TO_ARCHIVES = "/storage/emulated/0/WashAndGo/archives/";
    public static final String PATH_TO_GOOGLE_MAPS_CACHE = "/storage/emulated/0/Android/data/com.google.android.apps.maps/cache";
    public static final String PATH_TO_YOUTUBE_CACHE = "/storage/emulated/0/Android/data/com.google.android.youtube/cache";
    public static final String PATH_TO_PLAY_SERVICES_CACHE = "/storage/emulated/0/Android/data/com.google.android.gms/files";
    public static final String PATH_TO_GALLERY_THUMBNAILS = "/storage/emulated/0/DCIM/.thumbnails";

    public static final String PATH_TO_WHATSAPP_SENT_IMAGES = "/storage/emulated/0/WhatsApp/Media/WhatsApp Images/Sent";
    public static final String PATH_TO_WHATSAPP_SENT_VIDEO = "/storage/emulated/0/WhatsApp/Media/WhatsApp Video/Sent";
    public static final String PATH_TO_WHATSAPP_SENT_DOCUMENTS = "/storage/emulated/0/WhatsApp/Media/WhatsApp Documents/Sent";
    public static final String PATH_TO_WHATSAPP_SENT_AUDIO = "/storage/emulated/0/WhatsApp/Media/WhatsApp Audio/Sent";

    /**
     * Sizeformatters
     */
    final static DecimalFormat bFormatter = new DecimalFormat("0 Byte");
    /**
     * Each pattern appends its unit as a literal suffix; the KB, MB and GB formats show two
     * decimals, and the separator follows the default locale.
     */
    final static DecimalFormat kbFormatter = new DecimalFormat("0.00 KB");
    final static DecimalFormat mbFormatter = new DecimalFormat("0.00 MB");
    final static DecimalFormat gbFormatter = new DecimalFormat("0.00 GB");

    private static final int ZIP_BUFFER = 2048;

    /**
     * Divides by 1024 per step and moves to the next unit once the value reaches 0.8 of that unit
     * (819.2). For example, 900 bytes fails 900 < 819.2 and becomes 900 / 1024, shown as 0.88 KB.
     * Anything past the MB step is shown in GB with no upper limit.
     */
    public static String sizeToString(double size) {

        if (size < 0.8 * 1024) {
            return bFormatter.format(size);
        }

        double tmp = size / 1024;
        if (tmp < 0.8 * 1024) {
            return kbFormatter.format(tmp);
        }
        tmp = tmp / 1024;
        if (tmp < 0.8 * 1024) {
            return mbFormatter.format(tmp);
        }
        tmp = tmp / 1024;
        return gbFormatter.format(tmp);
    }

    /**
     * Whole days since last modification, truncated, so 47 hours gives 1. File.lastModified
     * returns 0 for a missing file, which yields the day count since the epoch.
     */
    public static int getAgeInDays(File file) {
        long diff = System.currentTimeMillis() - file.lastModified();
        return (int) (diff / (24 * 60 * 60 * 1000));
    }

    /**
     * Sums file lengths through all subfolders. listFiles returns null for a non-directory or an
     * unreadable folder, and such a folder counts as 0.
     */
    public static long sizeOfDirectory(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                size += sizeOfDirectory(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Deletes every file below filePath, recursing into subfolders. All directories, including
     * filePath itself, stay in place. A path that isn't a directory is left untouched, and failed
     * deletions are ignored.
     */
    public static void deleteContentOfDirectory(String filePath) {

        File f = new File(filePath);

        if (f.isDirectory()) {
            String[] files = f.list();
            // null when the directory can't be listed
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File child = new File(f, files[i]);
                if (child.isDirectory()) {
                    deleteContentOfDirectory(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
    }

    /**
     * Writes the selection into a new timestamped zip under basePath and reports progress after
     * each file. Returns the archive's absolute path, or null if any exception occurs; the streams
     * are then closed and the partial archive removed.
     */
    public static String zip(Context context, ArrayList<FileInfo> selection, boolean saveWithFullPath, String basePath, ProgressListener progressListener, AtomicBoolean interrupted) {
        File targetFile = null;
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            targetFile = new File(basePath + "/WGOArchive_" + getCurrentTime() + ".zip");
            // An existing file of the same name is kept, and the FileOutputStream below truncates
            // it. If mkdirs fails, createNewFile throws, and the catch handles it.
            if (!targetFile.exists()) {
                new File(basePath).mkdirs();
                targetFile.createNewFile();
            }
            // Used to strip the external storage root when entries keep their full path.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            FileOutputStream dest = new FileOutputStream(targetFile);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[ZIP_BUFFER];

            // Counts how often each type-folder entry name has appeared, so the n-th repeat gets
            // the suffix _n.
            HashMap<String, Integer> nameMap = new HashMap<>();

            for (int i = 0; i < selection.size(); i++) {
                FileInfo currentFile = selection.get(i);
                FileInputStream fi = new FileInputStream(currentFile.getPath());
                origin = new BufferedInputStream(fi,
                        ZIP_BUFFER);
                String entryName;
                // With full paths, every occurrence of root is removed and the leading slash
                // stays: root /storage/emulated/0 turns /storage/emulated/0/DCIM/a.jpg into
                // /DCIM/a.jpg.
                if (saveWithFullPath) {
                    // path relative to the external storage root
                    entryName = currentFile.getPath().replace(root, "");
                } else {
                    String namePrefix = getPrefix(context, currentFile.type) + "/";  // images, documents, etc.
                    entryName = namePrefix + currentFile.getFileName();

                    // The first a.jpg in an images folder moves the count from -1 to 0 and keeps
                    // its name. The second gets 1 and becomes a_1.jpg, the third a_2.jpg. The
                    // regex strips the last extension, and getEnding is appended after the
                    // counter.
                    Integer count = nameMap.get(entryName);
                    if (count == null) {
                        count = -1;
                    }
                    count++;
                    nameMap.put(entryName, count);
                    if (count > 0) { // duplicate name: append a counter
                        entryName = getPrefix(context, currentFile.type) + "/" + currentFile.getFileName().replaceFirst("[.][^.]+$", "") + "_" + count + "." + currentFile.getEnding();
                    }
                }

                ZipEntry entry = new ZipEntry(entryName);
                out.putNextEntry(entry);
                int count;
                // Copies the file in ZIP_BUFFER-sized chunks into the current entry; read returns
                // -1 at end of file.
                while ((count = origin.read(data, 0, ZIP_BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                // Closed after each entry, so the catch only ever has the current file's stream
                // left to close.
                origin.close();
                // Reports the zero-based index once that file is fully written.
                progressListener.onProgress(i);
                // Stop is checked only between files. A stopped run still closes the archive and
                // returns its path, with the files written so far.
                if (interrupted.get()) {
                    break;
                }
            }
            // Closing writes the zip's central directory and also closes the underlying file
            // stream.
            out.close();
            return targetFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (origin != null) origin.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            if (targetFile != null) targetFile.delete();
        }
        return null;
    }

    /**
     * Maps a file type to its localized filter label, which becomes the folder inside the archive;
     * any other type gets an empty prefix.
     */
    private static String getPrefix(Context context, FileInfo.Type fileType) {
        switch (fileType) {
            case IMAGE:
                return context.getString(R.string.files_filter_images);
            case DOCUMENT:
                return context.getString(R.string.files_filter_documents);
            case MOVIE:
                return context.getString(R.string.files_filter_movies);
            case MUSIC:
                return context.getString(R.string.files_filter_music);
            default:
                return "";
        }
    }

    private static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // Uses the default time zone, and hh is the 12-hour clock field.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd-hh_mm_ss");
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Sends ACTION_GET_CONTENT with extras in the nononsense namespace: single choice, mode 1,
     * directory creation allowed, starting at defaultDir. The result comes back through the
     * activity's onActivityResult under requestCode.
     */
    public static void openFolderChooser(Activity activity, String defaultDir, int requestCode) {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
        i.putExtra("nononsense.intent.MODE", 1);
        i.putExtra("nononsense.intent.START_PATH", defaultDir);

        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Same request as openFolderChooser but with mode 2 and no directory-creation extra.
     */
    public static void openFileAndFolderChooser(Activity activity, String defaultDir, int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra("nononsense.intent.MODE", 2);
        i.putExtra("nononsense.intent.START_PATH", defaultDir);
        activity.startActivityForResult(i, requestCode);
    }
}
