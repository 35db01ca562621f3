package com.cymeRel;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;


import com.cymeRel.db.DatabaseHelper;
import com.cymeRel.views.R;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.NewspaperServer;

/** Helpers for the tests: the replacement server, waiting for the app's threads, input. */
public final class TestSupport {

    private TestSupport() {
    }

    public static NewspaperServer server() {
        try {
            // Wraps the checked exception so callers need no throws clause.
            return NewspaperServer.startShared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting its clock and the app's threads go on, until done. */
    public static void waitFor(String what, BooleanSupplier done) {
        // Up to 300 rounds. Each advances the looper clock by 50 ms and sleeps 30 ms of real time,
        // about 15 s of looper time in all before failing.
        for (int i = 0; i < 300; i++) {
            // Advancing the looper's clock runs posted and delayed messages, such as AsyncTask
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // A real sleep gives background threads time to progress.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // fail throws AssertionError, so nothing after the loop runs.
        fail("timed out waiting for " + what);
    }

    public static SQLiteDatabase db() {
        // The helper is not kept; the returned database stays open until the caller closes it.
        return new DatabaseHelper(context()).getWritableDatabase();
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected network of the given type, such as ConnectivityManager.TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Holds the AsyncTasks started from now on, until release hands them to threads of their own. */
    public static List<Runnable> holdTasks() {
        // Synchronized because tasks may be added from any thread that calls execute.
        List<Runnable> held = Collections.synchronizedList(new ArrayList<Runnable>());
        // From here on AsyncTasks are queued, not run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    public static void release(List<Runnable> held) {
        // The executor is restored first, so tasks the held ones start are not held too.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            // Each task gets its own thread, so the held tasks run at the same time.
            new Thread(task).start();
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(context(), type);
        // Extras are key/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Opens the next activity that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Idling first lets a startActivity that was posted to the looper happen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent also fails here, before getComponent could be called on it.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Presses a dialog's button, whose listener runs through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        // which is a DialogInterface button constant, such as BUTTON_POSITIVE.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last. */
    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the menu with the MENU key and taps one of its items. */
    public static void menu(Activity activity, int item) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The latest popup of the whole application, so it must be the menu just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(item).performClick();
    }

    /** The list inside the popup window that the activity shows last. */
    public static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The cast fails if that view is not a PullToRefreshListView.
        return ((PullToRefreshListView) popup.getContentView().findViewById(R.id.news_page_popup_listview))
                .getRefreshableView();
    }

    /** A horizontal swipe across the activity's window, from x1 to x2. */
    public static void fling(Activity activity, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        float y = 200;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        // Four moves at 20% to 80% of the way. For x1=300 and x2=50 they are 250, 200, 150 and
        // 100.
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y, 0));
        }
        // The whole swipe takes 50 ms, fast enough to count as a fling.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y, 0));
    }

    /** Scrolls a list down until its last row shows, as a fling would, with no pull past the end. */
    public static void scrollToEnd(ListView list) {
        // At most 60 steps of 150 px, which is 9000 px. These scroll calls send no touches, so no
        // pull can start.
        for (int i = 0; i < 60 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A tap at a point of a view, in the view's own coordinates. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A drag along y on a view, such as a pull on a list. */
    public static void drag(View view, float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        // x is fixed at 50; only y changes.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y1, 0));
        // Eight moves 30 ms apart. For y1=100 and y2=400 each step is 37.5 px.
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 50, y1 + (y2 - y1) * i / 8, 0));
        }
        // At density 1 a pull counts only when it ends at least 60 px past where the list reached
        // its edge.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, y2, 0));
    }
}
