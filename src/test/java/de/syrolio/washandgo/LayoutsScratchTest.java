package de.syrolio.washandgo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsScratchTest {
    @Test
    public void inflateAll() throws Exception {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        String[] names = "activity_files_ignore,activity_main,activity_preferences,activity_wifi,dialog_aboutus,dialog_archive,dialog_archiveinprogress,dialog_filecontext,dialog_newsletter,dialog_pcputzer,dialog_permission,dialog_prefs_cleanup,dialog_premium,dialog_premiumreminder,dialog_privacy,dialog_promocode,dialog_rating_with_cancel_btn,dialog_whatsapp,item_antispy,listitem_antispy_permission,item_app,item_archive,item_cache,item_duplicate,item_duplicated_file,item_file,item_overview,item_wifi".split(",");
        for (String n : names) {
            Field f = R.layout.class.getField(n);
            int id = f.getInt(null);
            FrameLayout parent = new FrameLayout(ctx);
            View v = LayoutInflater.from(ctx).inflate(id, parent, false);
            int w = 1080, h = 1920;
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, n.startsWith("activity") ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(w, Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            v.draw(c);
            try (FileOutputStream out = new FileOutputStream("/tmp/layouts-png/" + n + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("OK " + n + " " + v.getMeasuredHeight());
        }
    }
}
