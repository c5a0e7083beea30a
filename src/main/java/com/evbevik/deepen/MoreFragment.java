/*
 * Builds the settings tab, where one row opens the account screen and each of the others opens a
 * fixed web page through an ACTION_VIEW intent.
 */
package com.evbevik.deepen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evbevik.deepen.data.Globals;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MoreFragment extends Fragment {

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        view.findViewById(R.id.myDetails).setOnClickListener(b -> myDetails());
        view.findViewById(R.id.about).setOnClickListener(b -> about());
        view.findViewById(R.id.privacy).setOnClickListener(b -> privacy());
        view.findViewById(R.id.terms).setOnClickListener(b -> terms());
        view.findViewById(R.id.help).setOnClickListener(b -> help());
        return view;
    }

    /**
     * With no signed-in user, a dialog asks whether to sign in or sign up and passes the choice as
     * a boolean extra that MyDetailsActivity reads to pick its mode. With a user, no extra is
     * sent, so that screen opens in edit mode.
     */
    private void myDetails() {
        // Built before the branch so both dialog buttons share it; each button adds its own extra
        // just before starting.
        Intent intent = new Intent(getActivity(), MyDetailsActivity.class);
        if (Globals.user() == null) {
            new MaterialAlertDialogBuilder(getActivity())
                    .setTitle("Account")
                    .setMessage("If you have an account with Deepen, Sign In, otherwise Sign Up")
                    .setPositiveButton("Sign In", (dialog, which) -> {
                        intent.putExtra("signIn", true);
                        startActivity(intent);
                    })
                    .setNeutralButton("Sign Up", (dialog, which) -> {
                        intent.putExtra("signUp", true);
                        startActivity(intent);
                    })
                    .show();
        }
        else {
            startActivity(intent);
        }
    }

    private void about() {
        // An https URI with ACTION_VIEW lets the system choose an app, usually a browser, to open
        // the page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sermonnotes.example/about")));
    }

    private void privacy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sermonnotes.example/privacy")));
    }

    private void terms() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sermonnotes.example/terms")));
    }

    private void help() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sermonnotes.example/help")));
    }
}
