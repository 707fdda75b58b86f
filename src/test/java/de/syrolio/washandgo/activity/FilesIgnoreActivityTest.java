package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.database.IgnoredItem;
import de.syrolio.washandgo.database.MyDBManager;

@RunWith(RobolectricTestRunner.class)
public class FilesIgnoreActivityTest {

    @Before
    public void setUp() {
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    @Test
    public void addsAChosenFileAndRemovesItWhenChecked() throws Exception {
        File file = TestEnv.write("IgnoreTest/keep.pdf", 100, 1);
        FilesIgnoreActivity activity = Robolectric.buildActivity(FilesIgnoreActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);

        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, MyDBManager.getInstance(activity).ignoredItemDAO.getAllEntries(IgnoredItem.TYPE_FILE).size());
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("keep.pdf", ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("/IgnoreTest/keep.pdf", ((TextView) holder.itemView.findViewById(R.id.path)).getText().toString());

        holder.itemView.findViewById(R.id.checkbox).performClick();
        assertTrue(MyDBManager.getInstance(activity).ignoredItemDAO.getAllEntries(IgnoredItem.TYPE_FILE).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
