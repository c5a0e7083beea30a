/*
 * Robolectric tests of the two ways the home screen reaches a church: the lookup field, whose
 * adapter filters church names as the user types, and the near-me list, which follows the location
 * reported by the shadow LocationManager. names reads an adapter's church names in order, finder
 * waits for the lookup to get its adapter, and at builds a GPS fix stamped with the current time.
 * The location tests arrange permission, provider and last fix on the shadows, then check the list
 * contents and that location requests end when the screen is destroyed.
 */
package com.evbevik.deepen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.adapters.ChurchNearMeAdapter;
import com.evbevik.deepen.data.Church;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest extends AppHarness {

    static String names(ListAdapter churches) {
        StringBuilder names = new StringBuilder();
        // Each item is cast to Church, so the adapter must hold Church objects; a semicolon after
        // every name makes two matches read as "A;B;".
        for (int i = 0; i < churches.getCount(); i++) names.append(((Church) churches.getItem(i)).name).append(";");
        return names.toString();
    }

    static AutoCompleteTextView finder(MainActivity main) {
        AutoCompleteTextView lookup = main.findViewById(R.id.lookup);
        // Filtering needs an adapter, and the lookup may not have one when the screen starts, so
        // callers wait here before typing or filtering.
        waitFor(() -> lookup.getAdapter() != null);
        return lookup;
    }

    @Test
    public void searchFiltersAsTypedAndOpensTheChosenChurch() {
        MainActivity main = startMain();
        AutoCompleteTextView lookup = finder(main);
        lookup.requestFocus();
        // Mixed case "gRACE" still matches both Grace churches, including New Grace Fellowship, so
        // the filter ignores case and matches inside a name.
        lookup.setText("gRACE");
        waitFor(() -> lookup.getAdapter().getCount() == 2);
        assertEquals("Grace Community Church;New Grace Fellowship;", names(lookup.getAdapter()));

        lookup.showDropDown();
        waitFor(lookup::isPopupShowing);
        // a tap on the second row of the drop-down, which Robolectric leaves unlaid
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Measuring with an exact 600-pixel width and at most 800 pixels of height, then laying
        // out at that size, creates the row views so getChildAt(1) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 800);
        // Position 1 with id 1 picks the second match, New Grace Fellowship, which must clear the
        // typed text and open church 4.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("", lookup.getText().toString());
        assertEquals("4", next(main, ChurchActivity.class).getIntent().getStringExtra("churchId"));
    }

    @Test
    public void emptyQueryShowsEveryChurchAndNoMatchShowsNone() {
        AutoCompleteTextView lookup = finder(startMain());
        Filter filter = ((android.widget.Filterable) lookup.getAdapter()).getFilter();
        // A query matching nothing empties the adapter; the empty query that follows brings back
        // all four churches in their loaded order.
        filter.filter("zzz");
        waitFor(() -> lookup.getAdapter().getCount() == 0);
        filter.filter("");
        waitFor(() -> lookup.getAdapter().getCount() == 4);
        assertEquals("Grace Community Church;Hope Chapel;St Mark's Cathedral;New Grace Fellowship;", names(lookup.getAdapter()));
    }

    static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void nearbyChurchesFollowTheGpsNearestFirstAndOpenOnTap() {
        // Permission is granted and the GPS provider enabled, with a last fix in Portland, before
        // the main screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(45.52, -122.68));
        MainActivity main = startMain();
        RecyclerView nearMe = main.findViewById(R.id.nearMe);
        // From 45.52, -122.68 three churches are listed, nearest first; St Mark's Cathedral in
        // Seattle, about 234 km away, is not among them.
        waitFor(() -> count(nearMe) == 3);
        String names = "";
        for (int i = 0; i < 3; i++) names += ((TextView) row(nearMe, i).findViewById(R.id.name)).getText() + ";";
        assertEquals("Grace Community Church;Hope Chapel;New Grace Fellowship;", names);

        // A simulated move to 47.61, -122.33 in Seattle leaves one nearby church, and its row must
        // open church 3.
        shadowOf(locationManager).simulateLocation(at(47.61, -122.33));
        waitFor(() -> count(nearMe) == 1);
        tap(row(nearMe, 0));
        assertEquals("3", next(main, ChurchActivity.class).getIntent().getStringExtra("churchId"));

        Church church = new Church();
        church.icon = image("church1.png");
        recycled(main, new ChurchNearMeAdapter(main, List.of(church, new Church())), R.id.icon);
    }

    @Test
    public void locationAllowedAtThePromptFillsTheNearbyListUntilTheScreenCloses() {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(45.52, -122.68));
        // Here the screen is already up before permission is granted, as when the user is first
        // asked; the grant followed by a direct call to onRequestPermissionsResult plays the
        // answer at the prompt.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.get().onRequestPermissionsResult(0, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_GRANTED });
        waitFor(() -> count(main.get().findViewById(R.id.nearMe)) == 3);
        // Two GPS location requests are registered once permission is given, and destroying the
        // screen must remove every one, leaving 0.
        assertEquals(2, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        main.destroy();
        assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
