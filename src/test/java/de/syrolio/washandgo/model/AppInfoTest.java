/*
 * Installs packages with chosen permissions through TestEnv.installApp, builds AppInfo from the
 * PackageManager, and checks its permission counts and alert level. The permissions are registered
 * first through helpers in AntiSpyAppsActivityTest, and CALL_PHONE is added there as well. Without
 * INTERNET the level stays low. With INTERNET, one to three of the listed spy permissions give
 * medium and four give high.
 */
package de.syrolio.washandgo.model;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.activity.AntiSpyAppsActivityTest;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Before
    public void setUp() {
        TestEnv.reset();
        // Permissions must be registered before AppInfo reads them from the PackageManager.
        AntiSpyAppsActivityTest.registerPermissions();
        AntiSpyAppsActivityTest.permission(CALL_PHONE, "call phone numbers", true);
    }

    /**
     * Installs the package and reads it back through the PackageManager, as the app does.
     */
    private static AppInfo app(String pkg, String... permissions) throws Exception {
        TestEnv.installApp(pkg, false, permissions);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        return new AppInfo(pm.getApplicationInfo(pkg, 0), pm);
    }

    @Test
    public void alertLevelNeedsInternetAndGrowsWithSpyPermissions() throws Exception {
        // INTERNET plus CAMERA, READ_CONTACTS, RECORD_AUDIO and ACCESS_FINE_LOCATION, four spy
        // permissions, gives high.
        assertEquals(AppInfo.ALERT_LVL_HIGH, app("x.high", INTERNET, CAMERA, READ_CONTACTS, RECORD_AUDIO, ACCESS_FINE_LOCATION).getAlertLvl());
        // Three spy permissions stay medium, so high needs four.
        assertEquals(AppInfo.ALERT_LVL_MEDIUM, app("x.three", INTERNET, CAMERA, READ_CONTACTS, RECORD_AUDIO).getAlertLvl());
        assertEquals(AppInfo.ALERT_LVL_MEDIUM, app("x.one", INTERNET, CAMERA).getAlertLvl());
        // All four spy permissions without INTERNET give only low.
        assertEquals(AppInfo.ALERT_LVL_LOW, app("x.offline", CAMERA, READ_CONTACTS, RECORD_AUDIO, ACCESS_FINE_LOCATION).getAlertLvl());
        AppInfo none = app("x.none");
        assertEquals(AppInfo.ALERT_LVL_LOW, none.getAlertLvl());
        // A package that requests nothing keeps an empty permission list.
        assertEquals(0, none.getAppPermissions().size());
    }

    @Test
    public void onlyListedPermissionsCountAsSpying() throws Exception {
        // CALL_PHONE is dangerous but not in the list; an unknown permission is neither counted nor kept.
        AppInfo app = app("x.calls", INTERNET, CALL_PHONE, CAMERA, "com.example.permission.UNKNOWN");
        // CALL_PHONE and CAMERA count as dangerous (2), but only CAMERA is on the spy list (1).
        assertEquals(2, app.mDangerousPermissions);
        assertEquals(1, app.mSpyingPermissions);
        // INTERNET, CALL_PHONE and CAMERA are kept (3); the unknown permission is dropped.
        assertEquals(3, app.getAppPermissions().size());
        // One spy permission together with INTERNET gives medium.
        assertEquals(AppInfo.ALERT_LVL_MEDIUM, app.getAlertLvl());
    }
}
