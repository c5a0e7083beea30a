/*
 * Lets the user find a church by typing into an autocomplete box or by picking from a horizontal
 * row of churches near the device. onCreate starts both lookups: the full church list for the
 * autocomplete box, and a nearby search fed by the last known GPS fix plus live GPS updates.
 * Replies come through churchServiceComplete, which fills the box or the row. Either way of
 * choosing a church opens ChurchActivity with that church's id.
 */
package com.evbevik.deepen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.adapters.ChurchAutoCompleteAdapter;
import com.evbevik.deepen.adapters.ChurchNearMeAdapter;
import com.evbevik.deepen.data.Church;
import com.evbevik.deepen.data.ChurchesServiceData;
import com.evbevik.deepen.services.ChurchesService;
import com.evbevik.deepen.services.ChurchesServiceListener;

import java.util.List;

public class HomeFragment extends Fragment implements ChurchesServiceListener, ChurchNearMeAdapter.ChurchClickListener {

    /**
     * Assigned in onCreateView; service replies set adapters on these, so a reply is only shown
     * once the view exists.
     */
    AutoCompleteTextView lookup;
    RecyclerView nearMe;

    /**
     * Latest near-me result; click positions index into it, and each new result replaces it
     * together with the row's adapter.
     */
    List<Church> churchesNearMe;
    /**
     * Kept so onDestroy can stop updates that are still running.
     */
    LocationListener locationListener;

    public static HomeFragment newInstance()
    {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both requests start before the view exists, and their replies fill the views when they
        // arrive.
        getChurches();
        getChurchesNearMe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no listener was registered, which happens without location permission or with
        // GPS off.
        if (locationListener != null)
            ((LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        lookup = view.findViewById(R.id.lookup);
        // The autocomplete adapter's items are Church objects, so the picked item is cast back to
        // one.
        lookup.setOnItemClickListener((parent, view1, position, id) -> {
            Church church = (Church) parent.getItemAtPosition(position);
            onChurchSelected(church);
        });

        nearMe = view.findViewById(R.id.nearMe);
        nearMe.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        return view;
    }

    public void onChurchSelected(Church church) {
        // Clears the typed query, so the box is empty when the user comes back.
        lookup.setText("");
        Intent activityChangeIntent = new Intent(getActivity(), ChurchActivity.class);
        activityChangeIntent.putExtra("churchId", church.churchId);
        startActivity(activityChangeIntent);
    }

    public void getChurches() {
        new ChurchesService(this, getContext()).getChurchesForAutoComplete();
    }

    public void getChurchesNearMe() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Without fine-location permission nothing is requested and the near-me row stays empty;
        // this method does not ask for the permission.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Every fix sends a nearMe request; updates stop once the accuracy is under 1000
                // metres, or when the fragment is destroyed, so coarse fixes can trigger several
                // requests and replace the list each time.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        new ChurchesService(HomeFragment.this, getContext()).nearMe(location.getLatitude(), location.getLongitude());
                        if (location.getAccuracy() < 1000) {
                            locationManager.removeUpdates(this);
                        }
                    }
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                    public void onProviderEnabled(String provider) {}
                    public void onProviderDisabled(String provider) {}
                });
            }

            // The cached fix gives a quick answer even with GPS off; with GPS on, this fix and the
            // live ones each send a request, and the reply that arrives last fills the row.
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation != null) {
                new ChurchesService(this, getContext()).nearMe(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
        }
    }

    public void churchServiceComplete(ChurchesService.Type type, ChurchesServiceData data) {
        // An answer that arrives after the fragment is gone has no screen to fill.
        if (getContext() == null) return;
        if (type == ChurchesService.Type.Churches) {

            // Binds the full church list to the autocomplete box.
            ChurchAutoCompleteAdapter adapter = new ChurchAutoCompleteAdapter(getContext(), R.layout.autocomplete_church_item, R.id.lookup, data.churches);
            lookup.setAdapter(adapter);

        } else if (type == ChurchesService.Type.NearMe) {

            churchesNearMe = data.churches;

            // The list and a new adapter replace the previous ones together, so positions still
            // match the items shown.
            ChurchNearMeAdapter adapter = new ChurchNearMeAdapter(getContext(), churchesNearMe);
            adapter.setClickListener(this);
            nearMe.setAdapter(adapter);

        }
    }

    public void serviceError(String error) { }

    /**
     * Row clicks take the same path as autocomplete picks.
     */
    public void onChurchClick(View view, int position) {
        onChurchSelected(churchesNearMe.get(position));
    }
}
