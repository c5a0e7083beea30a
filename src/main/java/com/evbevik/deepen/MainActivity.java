/*
 * Hosts the app's four bottom-navigation tabs in one container. Every tab fragment is added once
 * in onCreate, and tabs are switched by showing one and hiding the rest rather than replacing
 * them, so each keeps its views. The home tab is either a church page for the stored home church
 * or, when none is stored, a church finder, and homeChurch decides which of those two fields every
 * navigation branch uses. After building the tabs it signs in the last user and asks for fine
 * location; a granted prompt makes both finders search near the user.
 */
package com.evbevik.deepen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evbevik.deepen.data.Church;
import com.evbevik.deepen.data.Globals;
import com.evbevik.deepen.data.User;
import com.evbevik.deepen.services.ChurchesService;
import com.evbevik.deepen.services.UserService;
import com.evbevik.deepen.services.UserServiceListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.orm.SugarContext;

public class MainActivity extends AppCompatActivity implements NavigationBarView.OnItemSelectedListener,
        UserServiceListener {

    /**
     * Read once in onCreate and not changed in this class, so the choice between church and home
     * holds for the activity's lifetime.
     */
    private Church homeChurch;

    private ChurchFragment church;
    private HomeFragment home;
    private MyNotesFragment myNotes;
    private MoreFragment more;
    /**
     * A second finder instance used as the churches tab, separate from home so both can exist when
     * no home church is set.
     */
    private HomeFragment churches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are added anew below, so none are restored from a saved state to lie under
        // them after a configuration change.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // Sugar ORM is set up before any of the service calls below, since Sugar records need the
        // context initialised first.
        SugarContext.init(this);
        homeChurch = ChurchesService.homeChurch();
        // Exactly one of home and church is created and the other stays null, so every later
        // branch tests homeChurch again to reach the one that exists.
        if (homeChurch == null) {
            home = HomeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragments, home).commit();
        }
        else {
            church = ChurchFragment.newInstance(homeChurch.churchId, true);
            getSupportFragmentManager().beginTransaction().add(R.id.fragments, church).commit();
        }
        // All four fragments go into the same container, so they are stacked until the hides in
        // onNavigationItemSelected run.
        myNotes = MyNotesFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fragments, myNotes).commit();
        churches = HomeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fragments, churches).commit();
        more = MoreFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fragments, more).commit();

        if (homeChurch == null) {
            getSupportFragmentManager().beginTransaction().show(home).commit();
        }
        else {
            getSupportFragmentManager().beginTransaction().show(church).commit();
        }

        BottomNavigationView botNavigation = findViewById(R.id.navigation);
        botNavigation.setOnItemSelectedListener(this);
        // Selecting the home item calls onNavigationItemSelected, which hides the other three
        // tabs; this is what leaves only the home tab visible at start.
        botNavigation.setSelectedItemId(R.id.home);
        signInLastUser();

        checkPermissions();
    }

    /**
     * Restores the last stored user into Globals and logs in again with its saved email and
     * password. Results come back to the empty listener methods below, so a failed login is not
     * shown. Nothing happens when no user is stored.
     */
    public void signInLastUser() {
        User user = UserService.lastToLogin();
        if (user != null) {
            Globals.setUser(user);
            UserService userService = new UserService(MainActivity.this, MainActivity.this);
            userService.login(Globals.user().email, Globals.user().password);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each case shows the chosen tab's fragment and hides the other three, each in its own
        // committed transaction. Returning true marks the item as selected; an unknown id returns
        // false and the selection stays as it was.
        switch (item.getItemId()) {
            case R.id.home:
                if (homeChurch == null) {
                    getSupportFragmentManager().beginTransaction().show(home).commit();
                }
                else {
                    getSupportFragmentManager().beginTransaction().show(church).commit();
                }
                getSupportFragmentManager().beginTransaction().hide(myNotes).commit();
                getSupportFragmentManager().beginTransaction().hide(churches).commit();
                getSupportFragmentManager().beginTransaction().hide(more).commit();
                return true;
            case R.id.my_notes:
                if (homeChurch == null) {
                    getSupportFragmentManager().beginTransaction().hide(home).commit();
                }
                else {
                    getSupportFragmentManager().beginTransaction().hide(church).commit();
                }
                getSupportFragmentManager().beginTransaction().show(myNotes).commit();
                getSupportFragmentManager().beginTransaction().hide(churches).commit();
                getSupportFragmentManager().beginTransaction().hide(more).commit();

                // Re-queries the notes each time the tab is shown, so notes saved on a sermon
                // screen since the last visit appear.
                myNotes.setNotes();
                return true;
            case R.id.churches:
                if (homeChurch == null) {
                    getSupportFragmentManager().beginTransaction().hide(home).commit();
                }
                else {
                    getSupportFragmentManager().beginTransaction().hide(church).commit();
                }
                getSupportFragmentManager().beginTransaction().hide(myNotes).commit();
                getSupportFragmentManager().beginTransaction().show(churches).commit();
                getSupportFragmentManager().beginTransaction().hide(more).commit();
                return true;
            case R.id.more:
                if (homeChurch == null) {
                    getSupportFragmentManager().beginTransaction().hide(home).commit();
                }
                else {
                    getSupportFragmentManager().beginTransaction().hide(church).commit();
                }
                getSupportFragmentManager().beginTransaction().hide(churches).commit();
                getSupportFragmentManager().beginTransaction().hide(myNotes).commit();
                getSupportFragmentManager().beginTransaction().show(more).commit();
                return true;
        }
        return false;
    }

    @Override
    public void userServiceComplete(UserService.Type type) {

    }

    @Override
    public void serviceError(String error) {

    }

    /** Once location is allowed at the prompt, the finders look for nearby churches. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is requested. home is null
        // when a home church exists, hence the guard; churches is always created in onCreate.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (home != null) home.getChurchesNearMe();
            churches.getChurchesNearMe();
        }
    }

    /**
     * Prompts only when fine location is not yet granted; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        boolean isLocationPermitted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!isLocationPermitted) {
            getPermissions();
        }
    }

    private void getPermissions() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                0
        );
    }
}
