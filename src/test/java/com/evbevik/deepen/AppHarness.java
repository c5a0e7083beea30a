package com.evbevik.deepen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.data.Constants;
import com.evbevik.deepen.data.Globals;
import com.evbevik.deepen.services.ChurchesService;
import com.evbevik.deepen.services.UserService;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts the backend stand-in once for the whole run and points the app at it; each test starts
 * from MainActivity with nobody signed in.
 */
public abstract class AppHarness {

    static {
        if (System.getProperty("deepen.appUrl") == null) {
            try {
                System.setProperty("deepen.appUrl", new BackendStub(new File("stubs/backend")).url());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Together with nanoTime, makes each signUp email unused.
     */
    static int accounts = 0;

    @Before
    public void signedOut() {
        Globals.setUser(null);
        Globals.setToken("");
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, where the server's answers arrive, until done holds. */
    static void waitFor(BooleanSupplier done) {
        // 20 seconds, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause();
        }
    }

    static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for half a second, so that answers on their way arrive. */
    static void quiet() {
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; pause()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String image(String name) {
        return Constants.APP_URL + "/images/" + name;
    }

    /**
     * Binds a new holder of adapter to the first item until its image shows, then to the first item
     * again and at once to the second, which has no image: once the late download is in, the row
     * shows no earlier image.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static View recycled(Activity activity, RecyclerView.Adapter adapter, int imageId) {
        // A bare FrameLayout as parent, so the holder belongs to no RecyclerView.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        ImageView image = holder.itemView.findViewById(imageId);
        adapter.onBindViewHolder(holder, 0);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Rebinding starts a second download of the same image, and binding item 1 must discard
        // both.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        quiet();
        assertFalse(image.getDrawable() instanceof BitmapDrawable);
        return holder.itemView;
    }

    static void tap(View view) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that from started, checked for its class and run. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String nextUrl(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    static int count(RecyclerView list) {
        // -1 means no adapter yet, as against an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        // Scrolls first; findViewHolderForAdapterPosition returns null for rows not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A church's page as the finder opens it, once its sermon lists have come. */
    static ChurchActivity openChurch(MainActivity main, String churchId) {
        // Waits until the church is stored on the device before its page opens.
        waitFor(() -> ChurchesService.church(churchId) != null);
        Intent intent = new Intent(main, ChurchActivity.class).putExtra("churchId", churchId);
        ChurchActivity church = Robolectric.buildActivity(ChurchActivity.class, intent).setup().get();
        // count stays -1 until the series list gets an adapter.
        waitFor(() -> count(church.findViewById(R.id.sermonSeries)) >= 0);
        return church;
    }

    /** A new account on the server, signed in through UserService as the sign-up screen does. */
    static String signUp(MainActivity main) {
        String email = "user" + (++accounts) + "-" + System.nanoTime() + "@example.org";
        new UserService(main, main).signUp(email, "secret", "Ruth", "Moab");
        waitFor(Globals::loggedIn);
        return email;
    }
}
