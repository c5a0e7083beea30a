// The start command's host part (see README): starts the backend stand-in from stubs/backend,
// launches MainActivity under Robolectric pointed at it, waits until the church finder has the
// server's churches, prints the visible tab and the churches offered, and saves a PNG of the screen.
package com.evbevik.deepen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.evbevik.deepen.data.Church;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs as a Robolectric test so the activity gets a simulated Android; native graphics mode lets
 * the screen be drawn into a real bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = new BackendStub(new File("stubs/backend"));
        // Set before MainActivity is built: Constants.APP_URL reads this property once, when that
        // class is first loaded, so a later change would not be seen.
        System.setProperty("deepen.appUrl", backend.url());
        System.out.println("Backend stand-in at " + backend.url());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView lookup = main.findViewById(R.id.lookup);
        // Runs the main looper every 20 ms until the lookup field gets an adapter or 30 seconds
        // pass.
        for (long end = System.currentTimeMillis() + 30000; lookup.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        System.out.println("Visible tab: " + navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle());
        ListAdapter churches = lookup.getAdapter();
        // A null adapter after the wait means the time ran out; otherwise each item of the adapter
        // is a Church and its name is listed.
        System.out.println("Churches offered: " + (churches == null ? "none (no answer from the server)" : ""));
        for (int i = 0; churches != null && i < churches.getCount(); i++) {
            System.out.println("  " + ((Church) churches.getItem(i)).name);
        }

        View decor = main.getWindow().getDecorView();
        // The whole window, from its decor view down, is drawn into an ARGB bitmap of the window's
        // size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        // Reached only when every step above succeeded.
        backend.stop();
    }
}
