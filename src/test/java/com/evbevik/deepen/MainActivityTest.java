/*
 * Robolectric tests of the main screen: the bottom navigation's four titles, the tab fragments it
 * switches between, the location permission asked at start, silent sign-in of the last user on a
 * later start, and the More tab's links. shown gives the indexes of fragments that are not hidden,
 * so each tab check compares against a one-item list.
 */
package com.evbevik.deepen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkDispatcher;
import com.evbevik.deepen.data.Globals;
import com.evbevik.deepen.data.SermonSlide;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppHarness {

    /** The positions of the fragments on show, in the order MainActivity adds them. */
    static List<Integer> shown(MainActivity main) {
        List<Integer> shown = new ArrayList<>();
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            // A hidden fragment stays in the manager's list, so an index still names its tab; an
            // empty result means no tab is showing.
            if (!fragments.get(i).isHidden()) shown.add(i);
        }
        return shown;
    }

    @Test
    public void startShowsTabsAndFinderAsksForLocationAndSignsLastUserInAgain() {
        MainActivity main = startMain();
        Menu menu = ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        assertEquals("Home My notes Churches More", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle()
                + " " + menu.getItem(2).getTitle() + " " + menu.getItem(3).getTitle());
        assertEquals(List.of(0), shown(main));
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        // Start-up must ask for fine location as the first requested permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // signUp returns the email it used; after signedOut and a fresh startMain, loggedIn must
        // become true without further input and the user must carry that email.
        String email = signUp(main);
        signedOut();
        startMain();
        waitFor(Globals::loggedIn);
        assertEquals(email, Globals.user().email);
        // every request goes through one queue with Volley's four network threads
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= 4);
    }

    @Test
    public void eachTabShowsOnlyItsFragmentAndMyNotesReloads() {
        // as after a rotation
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // The slide is saved only after the screen is up, so My notes listing one row shows the
        // list is read again when its tab is tapped.
        SermonSlide slide = new SermonSlide();
        slide.notes = "Written after start";
        slide.save();

        tap(main.findViewById(R.id.my_notes));
        assertEquals(List.of(1), shown(main));
        assertEquals(1, count(main.findViewById(R.id.myNotes)));
        tap(main.findViewById(R.id.churches));
        assertEquals(List.of(2), shown(main));
        tap(main.findViewById(R.id.more));
        assertEquals(List.of(3), shown(main));
        tap(main.findViewById(R.id.home));
        assertEquals(List.of(0), shown(main));
    }

    @Test
    public void answersAfterTheScreenIsGoneAreDropped() {
        // quiet is called after destroy so that answers to requests started during create arrive
        // with no screen left; the test has no assertion of its own.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        quiet();
    }

    @Test
    public void moreLinksOpenTheirPages() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.more));
        for (int link : new int[] { R.id.about, R.id.privacy, R.id.terms, R.id.help }) {
            tap(main.findViewById(link));
            // Each expected page is the base address plus the link's resource entry name, so
            // R.id.about must open the about page and renaming an id changes the expected URL.
            assertEquals("https://www.sermonnotes.example/" + main.getResources().getResourceEntryName(link), nextUrl(main));
        }
    }
}
