/*
 * Hosts one ChurchFragment for the church whose id comes in the launching intent's "churchId"
 * extra, created as non-home so its back button shows and closes this activity.
 */
package com.evbevik.deepen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ChurchActivity extends AppCompatActivity {

    private ChurchFragment churchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_church);
        // Re-created after a configuration change, the screen already holds its restored fragment.
        if (savedInstanceState != null) return;

        // The key matches the extra HomeFragment puts; a missing extra gives null here.
        String churchId = getIntent().getStringExtra("churchId");

        churchFragment = ChurchFragment.newInstance(churchId, false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragments, churchFragment)
                .commit();

        getSupportFragmentManager().beginTransaction().show(churchFragment).commit();
    }
}
