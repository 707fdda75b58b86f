/*
 * Wraps a File and sorts it into a Type by its extension. A static map built once from the public
 * ending arrays links each extension to a Type. Directories keep UNDEFINED and a null ending.
 * Size, name and age are read from the File on every call, so they reflect the disk at the time of
 * asking.
 */
package de.syrolio.washandgo.model;

import android.webkit.MimeTypeMap;

import de.syrolio.washandgo.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The info of a file or directory
 */
public class FileInfo implements Serializable {

    /**
     * Filled once by the static block; later changes to the public arrays do not reach this map.
     */
    private static HashMap<String, Type> endingMatcher = new HashMap<>();

    public static String[] music_endings = {"mp3", "aac", "3gpp", "flac"};
    public static String[] image_endings = {"jpg", "jpeg", "png", "gif", "bmp", "tif"};
    public static String[] movie_endings = {"mp4", "mov", "dm"};
    public static String[] document_endings = {"pdf", "txt", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "csv"};
    public static String[] installfiles_endings = {"apk", "exe"};

    File file;

    public Type type = Type.UNDEFINED;
    public boolean isSelected = false;
    public boolean isIgnored = false;
    String ending;

    static {
        addExtensions(music_endings, Type.MUSIC);
        addExtensions(image_endings, Type.IMAGE);
        addExtensions(movie_endings, Type.MOVIE);
        addExtensions(document_endings, Type.DOCUMENT);
        addExtensions(installfiles_endings, Type.INSTALLATION_FILE);

    }

    private static void addExtensions(String[] extensions, Type fileType) {
        for (String extension : extensions) {
            endingMatcher.put(extension, fileType);
        }
    }

    public FileInfo(File file) {
        this.file = file;
        if (!file.isDirectory()) {
            // The ending must match a map key exactly. For example, "song.flac" gives "flac" and
            // then MUSIC, while any ending not in the map gives UNDEFINED.
            ending = MimeTypeMap.getFileExtensionFromUrl(this.file.getName());
            Type extType = endingMatcher.get(ending); // file extension
            if (extType == null) {
                type = Type.UNDEFINED;
            } else {
                type = extType;
            }
        }
    }


    public long getFileSize() {
        // File.length returns 0 for a file that no longer exists.
        return file.length();

    }

    public File getFile() {
        return this.file;
    }

    public String getFileName() {
        return file.getName();
    }

    public int getAgeInDays() {
        return FileUtils.getAgeInDays(file);

    }

    public String getPath() {
        return file.getPath();
    }


    public String getEnding() {
        return this.ending;
    }

    @Override
    public String toString() {
        return "FileInfo " + file + " " + type;
    }

    public enum Type {IMAGE, MOVIE, DOCUMENT, MUSIC, INSTALLATION_FILE, UNDEFINED}

}
