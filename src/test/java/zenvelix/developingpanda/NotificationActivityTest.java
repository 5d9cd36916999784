/*
 * Tests the notification list against a Server that reads a temporary tab-separated file. Each
 * test writes the file, launches the screen with Launcher and waits until no progress dialog
 * shows, by which time the fetch has been handled. A new server on a free port is started before
 * every test and stopped after it, with WebServices.base pointed at it. The last test swaps in a
 * paused AsyncTask executor to hold the fetch back while the activity is recreated.
 */
package zenvelix.developingpanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * One line of the server's file: title, description, date and time separated by tabs; the
     * server skips any line with fewer than four fields.
     */
    private static final String WELCOME = "Welcome\tSpin daily\t2026-12-01\t10:00 AM\n";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path data;
    private Server server;

    @Before
    public void startServer() throws Exception {
        // The file starts empty, which the server answers as {"result":[]}.
        data = folder.newFile().toPath();
        server = new Server(0, data);
        WebServices.base = "http://localhost:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private NotificationActivity open(String notifications) throws Exception {
        // The server reads the file on each request, so it is written before the screen fetches.
        Files.write(data, notifications.getBytes(StandardCharsets.UTF_8));
        NotificationActivity activity = (NotificationActivity) Launcher.launch("NotificationActivity");
        Launcher.waitUntil(Launcher::noProgressShown);
        return activity;
    }

    @Test
    public void listsEachNotification() throws Exception {
        NotificationActivity activity = open(WELCOME);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // The row comes straight from the adapter, so the list need not be laid out; its date line
        // joins Date and Time after "Date: ".
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Spin daily", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals("Date: 2026-12-01 10:00 AM", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void showsNoDataWhenThereAreNoneAndPullToRefreshFetchesAgain() throws Exception {
        // An empty file gives an empty result, and the screen must show noData in place of the
        // list.
        NotificationActivity activity = open("");
        assertTrue(activity.findViewById(R.id.noData).isShown());
        assertFalse(activity.findViewById(R.id.listView).isShown());
        // Rewriting the file changes what the next request answers without restarting the server.
        Files.write(data, WELCOME.getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeContainer);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly in place of a swipe gesture, so this depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refreshing must be on right after the call, before the fetch has been handled.
        assertTrue(refresh.isRefreshing());
        Launcher.waitUntil(Launcher::noProgressShown);
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.listView).isShown());
        // The toast and the end of refreshing are expected only after two more seconds of
        // main-looper time, so they come from delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Refresh Completed", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void rotatingWhileFetchingClosesTheProgressDialog() throws Exception {
        // Tasks given to this executor wait until runAll, so the screen's fetch is still pending
        // while the activity is recreated.
        PausedExecutorService fetches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        NotificationActivity activity = (NotificationActivity) Launcher.launch("NotificationActivity");
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The first instance's progressDialog must be closed after recreate, even though its fetch
        // has not run yet.
        assertFalse(activity.progressDialog.isShowing());
        // The held fetch then runs, and every progress dialog must still close within waitUntil's
        // 10 seconds.
        fetches.runAll();
        Launcher.waitUntil(Launcher::noProgressShown);
    }
}
