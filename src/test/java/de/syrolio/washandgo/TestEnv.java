package de.syrolio.washandgo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.nononsenseapps.filepicker.FilePickerActivity;

import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.database.ArchiveDAO;
import de.syrolio.washandgo.database.IgnoredItemDAO;
import de.syrolio.washandgo.database.MyDBManager;

/**
 * What the tests share: the device's storage under /storage/emulated/0 (the code names paths there),
 * the storage permission, apps in Robolectric's package manager, and a run of the analysis.
 * Call reset() in @Before and cleanUp() in @After.
 */
public final class TestEnv {
    public static final File ROOT = new File("/storage/emulated/0");
    private static final List<File> written = new ArrayList<>();

    private TestEnv() {
    }

    /** Fresh singletons (they keep the context of an earlier test's application) and device storage. */
    public static void reset() {
        setStatic(Analyzer.class, "instance", null);
        setStatic(MyDBManager.class, "sInstance", null);
        setStatic(IgnoredItemDAO.class, "mInstance", null);
        setStatic(ArchiveDAO.class, "mInstance", null);
        Analyzer.getInstance().setContext(RuntimeEnvironment.getApplication());
        ROOT.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(ROOT.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Writes size bytes of the given value under ROOT; the file and the folders it made go in cleanUp(). */
    public static File write(String path, int size, int value) throws IOException {
        File file = new File(ROOT, path);
        File top = file;
        while (!top.getParentFile().equals(ROOT)) top = top.getParentFile();
        if (!top.exists()) written.add(top);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        java.util.Arrays.fill(bytes, (byte) value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        written.add(file);
        return file;
    }

    /** A folder under ROOT that cleanUp() removes with all it holds. */
    public static File folder(String path) {
        File dir = new File(ROOT, path);
        File top = dir;
        while (!top.getParentFile().equals(ROOT)) top = top.getParentFile();
        if (!top.exists()) written.add(top);
        dir.mkdirs();
        written.add(dir);
        return dir;
    }

    public static void cleanUp() {
        for (int i = written.size() - 1; i >= 0; i--) delete(written.get(i));
        written.clear();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** Installs an app in Robolectric's package manager, with the permissions it asks for. */
    public static PackageInfo installApp(String packageName, boolean system, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = System.currentTimeMillis();
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Every installed app has an icon; without one AppInfo reads neither icon nor install date.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xFF9E9E9E));
        return info;
    }

    /** Runs the analysis as the app starts it and returns when all its tasks have finished. */
    public static void runAnalysis() throws InterruptedException {
        Analyzer.getInstance().start();
        idleUntilAnalysed();
    }

    /** Lets the analysis that the app started run to its end, delivering its messages on the main looper. */
    public static void idleUntilAnalysed() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!(Analyzer.getInstance().isInitialised && Analyzer.getInstance().currentTask == Analyzer.TASK_NONE)
                && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the picker that the caller's last chooser intent resolves to, as the device does, taps
     * the entries with the given labels (null: the OK button) and hands the picker's result back
     * to the caller. Returns what the picker listed before each tap.
     */
    public static List<String> pick(Activity caller, String... taps) {
        Intent sent = shadowOf(caller).getNextStartedActivityForResult().intent;
        Intent resolved = new Intent(sent).setComponent(sent.resolveActivity(caller.getPackageManager()));
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, resolved).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        List<String> shown = new ArrayList<>();
        for (String tap : taps) {
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add((String) list.getAdapter().getItem(i));
            shown.add(labels.toString());
            if (tap == null) root.getChildAt(2).performClick();
            else list.performItemClick(null, labels.indexOf(tap), 0);
        }
        if (!picker.isFinishing()) picker.onBackPressed();
        shadowOf(caller).receiveResult(sent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
