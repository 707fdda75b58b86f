/*
 * Runs PremiumRequestAsyncTask against a local port where nothing listens. It checks that the
 * result carries code 0 and is delivered on the main thread.
 */
package de.priradex.abcore.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class PremiumRequestAsyncTaskTest {

    private PremiumRequestResult result;
    private boolean onMainThread;

    @Test
    public void unreachableServerGivesARefusal() throws Exception {
        // Binding port 0 lets the system pick a free port. Closing the socket leaves that port
        // with no listener, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // Runs background work inline on the calling thread, so execute() finishes its request
        // before returning. The result is posted to the main looper, and idle() delivers it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });

        // The code and the mail address fill the %1$s and %2$s slots of the URL template.
        new PremiumRequestAsyncTask("http://127.0.0.1:" + closedPort + "/reg?code=%1$s&mail=%2$s", "CODE", "a@example.com") {
            @Override
            protected void onPremiumResult(PremiumRequestResult r) {
                result = r;
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
            }
        }.execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, result.code);
        assertTrue(onMainThread);
    }
}
