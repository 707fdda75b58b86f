/*
 * Walks external storage once, collecting every regular file and every empty folder while pruning
 * a fixed set of directories. It then scans the direct contents of four WhatsApp sent folders for
 * entries older than 30 days and measures three app cache directories. run drives this whole
 * sequence and fills the instance lists that the getters expose. The lists are never cleared, so a
 * second call to run appends to the first results. Progress is reported to the listener once,
 * after the scans and before the cache sizes are measured.
 */
package de.syrolio.washandgo.analysis;

import android.os.Environment;

import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FileAnalyzer {

    /**
     * Directories are matched by exact absolute path. Because the WhatsApp sent folders are pruned
     * here, their files never reach allFiles and are seen only by parseWhatsAppFolder.
     */
    private static final String[] IGNORED_PATHES = new String[]{"/storage/emulated/0/Android", FileUtils.PATH_TO_GALLERY_THUMBNAILS, FileUtils.PATH_TO_WHATSAPP_SENT_IMAGES, FileUtils.PATH_TO_WHATSAPP_SENT_AUDIO, FileUtils.PATH_TO_WHATSAPP_SENT_VIDEO, FileUtils.PATH_TO_WHATSAPP_SENT_DOCUMENTS};
    ArrayList<FileInfo> allFiles = new ArrayList<>();
    ArrayList<FileInfo> emptyFolders = new ArrayList<>();
    ArrayList<FileInfo> outDatedWhatsAppFiles = new ArrayList<>();
    ArrayList<FileInfo> installationFiles = new ArrayList<>();

    long sizeOfPlayServicesCache = 0;
    long sizeOfGoogleMapsCache = 0;
    long sizeOfYoutubeCache = 0;
    double steps = 3;
    /**
     * 20 / 3 gives about 6.67 per step. A first run reports (int)(6.67 + 0) = 6.
     */
    double progressPerStep = Analyzer.ProgressListener.PROGRESS_MAX_FILES / steps;
    double currentProgress = 0;

    Analyzer.ProgressListener progressListener;


    public FileAnalyzer(Analyzer.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void run() {
        parseFileSystem(Environment.getExternalStorageDirectory());

//outdated files are only searched in the WhatsApp sent folders
        parseWhatsAppFolder(FileUtils.PATH_TO_WHATSAPP_SENT_IMAGES);
        parseWhatsAppFolder(FileUtils.PATH_TO_WHATSAPP_SENT_VIDEO);
        parseWhatsAppFolder(FileUtils.PATH_TO_WHATSAPP_SENT_DOCUMENTS);
        parseWhatsAppFolder(FileUtils.PATH_TO_WHATSAPP_SENT_AUDIO);

        // The cast truncates, so the listener receives the whole-number part of the running total,
        // offset by PROGRESS_START_FILES.
        currentProgress += progressPerStep;
        progressListener.onProgress((int) (currentProgress + Analyzer.ProgressListener.PROGRESS_START_FILES));

        sizeOfPlayServicesCache = FileUtils.sizeOfDirectory(new File(FileUtils.PATH_TO_PLAY_SERVICES_CACHE));
        sizeOfGoogleMapsCache = FileUtils.sizeOfDirectory(new File(FileUtils.PATH_TO_GOOGLE_MAPS_CACHE));
        sizeOfYoutubeCache = FileUtils.sizeOfDirectory(new File(FileUtils.PATH_TO_YOUTUBE_CACHE));
    }


    private void parseWhatsAppFolder(String path) {
        File folder = new File(path);
        if (folder.isDirectory()) {
            String[] files = folder.list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = new File(folder, files[i]);
                    // Only direct children are checked, directories included. The test is strictly
                    // greater than 30, so an entry exactly 30 days old is not collected.
                    if (FileUtils.getAgeInDays(file) > 30) {
                        outDatedWhatsAppFiles.add(new FileInfo(file));
                    }
                }
            }
        }
    }

    private void parseFileSystem(File folder) {
        File listFile[] = folder.listFiles();

        // listFiles returns null when the path is not a directory or cannot be read, so such
        // entries end the recursion here.
        if (listFile == null) {
            return;
        }

        if (listFile.length == 0 && folder.isDirectory()) {
            emptyFolders.add(new FileInfo(folder));
        }

        for (File file : listFile) {

            // An ignored directory fails this test and also fails isFile, so it is skipped
            // together with everything below it.
            if (file.isDirectory() && !isDirectoryIgnored(file)) {
                parseFileSystem(file);
            } else if (file.isFile()) {
                FileInfo fileInfo = new FileInfo(file);
                allFiles.add(fileInfo);
                if (fileInfo.type == FileInfo.Type.INSTALLATION_FILE) {
                    installationFiles.add(fileInfo);
                }
            }
        }
    }

    /**
     * Compares against getAbsolutePath without resolving links, so the same folder reached through
     * another path form is not treated as ignored.
     */
    public static boolean isDirectoryIgnored(File directory) {
        for (String path : IGNORED_PATHES) {
            if (path.equals(directory.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<FileInfo> getAllFiles() {
        return allFiles;
    }

    public ArrayList<FileInfo> getEmptyFolders() {
        return emptyFolders;
    }
}
