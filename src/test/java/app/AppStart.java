/*
 * A Robolectric test that launches MainActivity and switches the pager through its first three
 * tabs. For each tab it prints the title and the window's texts, then tries to save a 480×800 PNG
 * of the window under target. Rendering errors are caught and printed, so a missing picture does
 * not fail the test.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.freeradioGambia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import app.activities.MainActivity;
import app.widgets.ViewPagerEx;

/**
 * Starts the app as a user meets it, and prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.setUp();
        // setup drives the activity through create, start and resume before any pending work is
        // run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run();
        View window = activity.getWindow().getDecorView();
        for (int tab = 0; tab < 3; tab++) {
            ((ViewPagerEx) activity.findViewById(R.id.pager)).setCurrentItem(tab);
            Host.run();
            System.out.println("== Tab " + tab + ": " + activity.getTitle() + "\n" + String.join("\n", Host.texts(window)));
            try {
                // Exact measure specs give the decor view the same 480×800 size as the bitmap it
                // is drawn into.
                window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                window.layout(0, 0, 480, 800);
                Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(bitmap));
                // One file per tab, e.g. target/app-start-tab0.png for the first tab.
                try (FileOutputStream output = new FileOutputStream("target/app-start-tab" + tab + ".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                }
            } catch (RuntimeException | LinkageError e) {
                System.out.println("(no picture: " + e + ")");
            }
        }
    }
}
