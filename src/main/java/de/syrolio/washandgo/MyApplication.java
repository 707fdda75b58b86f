package de.syrolio.washandgo;

import android.app.Application;

import de.priradex.abcore.Config;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.service.NotificationService;

/**
 * Sets up what the screens, the library's dialogs and the analysis expect before anything starts.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Config.APP_ICON = R.mipmap.ic_launcher;
        Config.APP_ICON_LARGE = R.mipmap.ic_launcher;
        // The name under which the vendor's server knows the app (see dialog.AboutUsDialogFragment).
        Config.APP_NAME = "washandgo";
        Analyzer.getInstance().setContext(getApplicationContext());
        // Schedules the daily check, which otherwise only a reboot would.
        NotificationService.initialize(getApplicationContext());
    }
}
