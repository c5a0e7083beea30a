/*
 * Robolectric tests, run with native graphics, that drive the church page opened from the main
 * screen through the helper methods inherited from AppHarness. They check the address, label
 * colours, list sizes, outbound links, rotation, the home-church choice, the series page and
 * downloaded image sizes. Each test starts the main screen, opens a church by id and then reads
 * views by resource id. Expected names, counts and ids, such as church 1 being in Portland with
 * two rows in each list, are fixed by the data the app is served in these tests.
 */
package com.evbevik.deepen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.adapters.SeriesAdapter;
import com.evbevik.deepen.adapters.SermonAdapter;
import com.evbevik.deepen.data.Church;
import com.evbevik.deepen.data.Sermon;
import com.evbevik.deepen.data.SermonSeries;
import com.evbevik.deepen.services.ChurchesService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChurchFragmentTest extends AppHarness {

    /**
     * The view is cast to TextView, so passing the id of a view that is not a TextView throws
     * ClassCastException instead of failing an assertion.
     */
    static int colour(ChurchActivity church, int label) {
        return ((TextView) church.findViewById(label)).getCurrentTextColor();
    }

    /**
     * An id that is not in the activity's layout makes findViewById return null, and this then
     * throws NullPointerException.
     */
    static int visible(ChurchActivity church, int view) {
        return church.findViewById(view).getVisibility();
    }

    @Test
    public void pageShowsChurchListsAndLinksAndCloses() {
        MainActivity main = startMain();
        ChurchActivity church = openChurch(main, "1");
        assertEquals("Portland\nOR, USA", ((TextView) church.findViewById(R.id.address)).getText().toString());
        // All five section labels take the church's own colour; the church 2 test below checks the
        // fallback when a church has none.
        for (int label : new int[] { R.id.makeHomeChurchText, R.id.upNextLabel, R.id.catchUpLabel, R.id.sermonSeriesLabel, R.id.connectLabel })
            assertEquals(Color.parseColor("#1565C0"), colour(church, label));
        assertEquals(2, count(church.findViewById(R.id.upNext)));
        assertEquals(2, count(church.findViewById(R.id.catchUp)));
        assertEquals(2, count(church.findViewById(R.id.sermonSeries)));

        // urls and links are parallel arrays: entry i of links is tapped and must open entry i of
        // urls, so reordering one without the other breaks the loop.
        String[] urls = { "https://grace.example.org", "https://facebook.example/grace", "https://instagram.example/grace",
                "https://youtube.example/grace", "https://www.evbevik.com/feedback" };
        int[] links = { R.id.website, R.id.facebook, R.id.instagram, R.id.youTube, R.id.sendFeedback };
        for (int i = 0; i < links.length; i++) {
            tap(church.findViewById(links[i]));
            assertEquals(urls[i], nextUrl(church));
        }
        // Row 1 of the catch-up list is the second sermon, which must reach SermonActivity with
        // sermon id 102 as its extra.
        tap(row(church.findViewById(R.id.catchUp), 1));
        assertEquals("102", next(church, SermonActivity.class).getIntent().getStringExtra("sermonId"));
        tap(church.findViewById(R.id.back));
        assertTrue(church.isFinishing());

        // Each adapter below gets one item with an image and one left bare, and is handed with the
        // image view id to the harness's recycled check.
        Sermon sermon = new Sermon();
        sermon.background = image("sermon1.png");
        recycled(church, new SermonAdapter(church, List.of(sermon, new Sermon()), "catchUp"), R.id.image);
        SermonSeries series = new SermonSeries();
        series.image = image("series1.png");
        recycled(church, new SeriesAdapter(church, List.of(series, new SermonSeries())), R.id.image);
    }

    @Test
    public void pageRecreatedAfterRotationHoldsOneChurch() {
        // The activity is rebuilt from the intent of a real opening of church 3, so the controller
        // can put that same church through recreate, as a rotation would.
        ActivityController<ChurchActivity> page = Robolectric.buildActivity(ChurchActivity.class, openChurch(startMain(), "3").getIntent()).setup();
        // Any non-negative count satisfies this condition, so no particular number of series rows
        // is awaited before recreating.
        waitFor(() -> count(page.get().findViewById(R.id.sermonSeries)) >= 0);
        ChurchActivity church = page.recreate().get();
        // Exactly one fragment means recreation did not stack a second church fragment over the
        // restored one.
        assertEquals(1, church.getSupportFragmentManager().getFragments().size());
        waitFor(() -> count(church.findViewById(R.id.sermonSeries)) >= 0);
        assertEquals("Seattle\nWA, USA", ((TextView) church.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void churchWithoutColourUsesAppGreenAndShowsOnlyItsLinks() {
        ChurchActivity church = openChurch(startMain(), "2");
        // Church 2 has no colour of its own, so its labels must use the app's deepen_green
        // resource, resolved through ContextCompat.
        assertEquals(ContextCompat.getColor(church, R.color.deepen_green), colour(church, R.id.upNextLabel));
        assertEquals(View.VISIBLE, visible(church, R.id.website));
        // The social links are GONE, taking no space, rather than INVISIBLE; only the website link
        // is shown for church 2.
        assertEquals(View.GONE, visible(church, R.id.facebook));
        assertEquals(View.GONE, visible(church, R.id.instagram));
        assertEquals(View.GONE, visible(church, R.id.youTube));
    }

    @Test
    public void homeChurchIsKeptShownOnNextStartAndMovesToAnotherChurch() {
        MainActivity main = startMain();
        ChurchActivity first = openChurch(main, "1");
        tap(first.findViewById(R.id.homeChurch));
        assertEquals(View.GONE, visible(first, R.id.homeChurch));
        assertEquals("1", ChurchesService.homeChurch().churchId);

        // With a home church saved, a fresh start opens on the ChurchFragment for church 1, with
        // no back button, instead of on the home tab.
        MainActivity next = startMain();
        assertTrue(next.getSupportFragmentManager().getFragments().get(0) instanceof ChurchFragment);
        assertEquals(View.GONE, next.findViewById(R.id.back).getVisibility());
        assertEquals("Portland\nOR, USA", ((TextView) next.findViewById(R.id.address)).getText().toString());

        ChurchActivity second = openChurch(next, "2");
        tap(second.findViewById(R.id.homeChurch));
        assertEquals("2", ChurchesService.homeChurch().churchId);
        // Moving home to church 2 must clear the stored flag on church 1: exactly one row may
        // match home_church = 1, so two home churches would fail here.
        assertEquals(1, Church.find(Church.class, "home_church = ?", "1").size());
    }

    @Test
    public void seriesListsItsSermonsAndOpensOne() {
        ChurchActivity church = openChurch(startMain(), "1");
        tap(row(church.findViewById(R.id.sermonSeries), 0));
        SermonsActivity series = next(church, SermonsActivity.class);
        RecyclerView sermons = series.findViewById(R.id.sermons);
        // The series' sermons arrive after the page opens, so the row count is polled until both
        // are in rather than asserted at once.
        waitFor(() -> count(sermons) == 2);
        assertEquals("Living stones", ((TextView) row(sermons, 1).findViewById(R.id.title)).getText().toString());
        tap(row(sermons, 1));
        assertEquals("102", next(series, SermonActivity.class).getIntent().getStringExtra("sermonId"));
    }

    static int width(ImageView image) {
        // Returns -1 while the image holds no bitmap drawable, so the waits below keep polling
        // until the download has replaced it.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void imagesAreDownloadedAndScaledToTheGivenSize() {
        ChurchActivity church = openChurch(startMain(), "1");
        ImageView logo = church.findViewById(R.id.logo);
        waitFor(() -> width(logo) == 200);
        ImageView series = row(church.findViewById(R.id.sermonSeries), 0).findViewById(R.id.image);
        // The height checked next, 303, is what 540 × 9 / 16 = 303.75 gives when truncated.
        waitFor(() -> width(series) == 540);
        assertEquals(303, ((BitmapDrawable) series.getDrawable()).getBitmap().getHeight());
    }
}
