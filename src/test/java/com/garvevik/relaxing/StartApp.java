/*
 * Launches whichever activity the manifest names as launcher under Robolectric and waits until
 * every grid cell on screen has a thumbnail. It then draws the whole window into a bitmap, saves
 * it as a PNG and prints the toolbar title and cell count. The wait loop alternates a real sleep
 * with draining the main looper, and thumbnailsShown decides when it stops.
 */
package com.garvevik.relaxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Plays the phone: starts the app's launcher activity, prints what it shows and writes
 * target/screen.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        final String packageName = RuntimeEnvironment.getApplication().getPackageName();
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        final Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through creation to a resumed, visible state, so views are
        // laid out before the grid is read.
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recycler);
        // The loop gives up after 100 tries of 50 ms, about 5 s, and then takes the screenshot
        // anyway without failing.
        for (int tries = 0; tries < 100 && !thumbnailsShown(grid); tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final View screen = activity.getWindow().getDecorView();
        // Size comes from the qualifiers: at xxhdpi (3 px per dp), 411dp gives a width of 1233 px.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the working directory's target folder.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Toolbar title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Grid cells shown: " + grid.getChildCount());
        System.out.println("Screenshot: target/screen.png");
    }

    private static boolean thumbnailsShown(final RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid also counts as shown, which ends the wait at once.
        return true;
    }
}
