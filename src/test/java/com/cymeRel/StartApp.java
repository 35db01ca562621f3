/*
 * Robolectric test that runs the launch path end to end against the stub server. It fakes a
 * connected Wi-Fi network, starts WelcomeActivity and waits for it to finish, then builds the
 * CoverActivity from the intent the splash recorded. It waits until the cover shows a page label
 * and an image, saving a PNG of each screen along the way. Finally it checks that the title reads
 * today's date and weekday and that the page label is 01版. The qualifiers give a 360x640 dp mdpi
 * screen, so the saved images are 360x640 pixels.
 */
package com.cymeRel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeRel.utils.CommonUtils;
import com.cymeRel.views.CoverActivity;
import com.cymeRel.views.R;
import com.cymeRel.views.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Starts the app as the README says: the replacement server, then the launcher activity, following
 * the screens the app starts itself until the cover shows the newest issue. Saves a PNG of each
 * screen under target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity exists, so the stub server is already answering when the
        // splash makes its first request.
        TestSupport.server();
        // Sets the shadow ConnectivityManager's active network to a connected Wi-Fi one before the
        // app checks connectivity.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        save(welcome, "1-welcome");
        // The splash finishes through work on the main looper and background threads, which
        // waitFor keeps advancing until isFinishing turns true.
        TestSupport.waitFor("the app to leave the splash", welcome::isFinishing);
        // Robolectric records started activities without launching them, so the recorded intent is
        // replayed by hand to build the cover.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, next).setup().get();
        View corner = cover.findViewById(R.id.cover_switcher);
        // The cover fills in asynchronously; the wait ends only when the corner label exists, its
        // first child has text, and the page image has a drawable.
        TestSupport.waitFor("the cover of the newest issue", () -> {
            LinearLayout label = (LinearLayout) corner.findViewById(R.id.hot_area_corner_title);
            ImageView page = (ImageView) corner.findViewById(R.id.cover_channel_image);
            return label != null && ((TextView) label.getChildAt(0)).length() > 0 && page.getDrawable() != null;
        });
        // Title and page are read from the first child of each title layout, the same child the
        // wait above checked.
        String title = ((TextView) ((LinearLayout) cover.findViewById(R.id.hot_area_title)).getChildAt(0)).getText().toString();
        String page = ((TextView) ((LinearLayout) corner.findViewById(R.id.hot_area_corner_title)).getChildAt(0)).getText().toString();
        System.out.println("Cover: " + title + ", page " + page);
        save(cover, "2-cover");
        // The expected title is today's date in yyyy年MM月dd日 form, a space, then CommonUtils'
        // weekday, so the test passes only when the cover shows an issue for the current day.
        assertEquals(CommonUtils.date2String(new Date(), "yyyy年MM月dd日") + " " + CommonUtils.date2Week(new Date()), title);
        assertEquals("01版", page);
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measures, lays out and draws the whole window offscreen at the display size; with
        // GraphicsMode NATIVE the drawing fills the Bitmap with real pixels.
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which puts the files under target/screens
        // in the project when the test is run through Maven.
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        // Creates the folder when it is missing and does nothing when it already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }
}
