/*
 * Serves as the account screen in three modes chosen by the intent's boolean extras: sign up, sign
 * in, or editing the signed-in user's details with a sign-out button. Each button starts a
 * UserService call with this activity as its listener. userServiceComplete closes the screen once
 * the call reports its type, while serviceError shows the message in a dialog. Only a completed
 * update copies the entered fields into Globals.user() and saves it locally.
 */
package com.evbevik.deepen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evbevik.deepen.data.Globals;
import com.evbevik.deepen.services.UserService;
import com.evbevik.deepen.services.UserServiceListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

public class MyDetailsActivity extends AppCompatActivity implements UserServiceListener {

    TextInputEditText firstName;
    TextInputEditText lastName;
    TextInputEditText email;
    TextInputEditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details);

        Intent intent = getIntent();
        // Both default to false, so an intent with neither extra opens edit mode; signUp is tested
        // first, so it wins if both are set.
        Boolean signUp = intent.getBooleanExtra("signUp", false);
        Boolean signIn = intent.getBooleanExtra("signIn", false);

        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        MaterialButton saveButton = findViewById(R.id.saveButton);
        if (signUp) {
            saveButton.setText("Sign Up");
            saveButton.setOnClickListener(view -> {
                signUp();
            });
        }
        else if (signIn) {
            saveButton.setText("Sign In");
            saveButton.setOnClickListener(view -> {
                signIn();
            });
            // Signing in needs only email and password, so the name fields are hidden.
            firstName.setVisibility(View.GONE);
            lastName.setVisibility(View.GONE);
        }
        else {
            // Edit mode reads Globals.user() directly, so it must only be opened with a signed-in
            // user, as MoreFragment does. The password field is left empty here.
            firstName.setText(Globals.user().firstName);
            lastName.setText(Globals.user().lastName);
            email.setText(Globals.user().email);
            saveButton.setText("Save");
            saveButton.setOnClickListener(view -> {
                save();
            });
            MaterialButton signOutButton = findViewById(R.id.signOutButton);
            signOutButton.setText("Sign out");
            signOutButton.setVisibility(View.VISIBLE);
            signOutButton.setOnClickListener(view -> {
                signOut();
            });
        }
    }

    /**
     * Each action makes a new UserService bound to this activity and sends the current field text
     * as it stands, so empty fields reach the service as empty strings.
     */
    private void signUp() {
        UserService userService = new UserService(this, this);
        userService.signUp(email.getText().toString(), password.getText().toString(), firstName.getText().toString(), lastName.getText().toString());
    }

    private void signIn() {
        UserService userService = new UserService(this, this);
        userService.login(email.getText().toString(), password.getText().toString());
    }

    private void save() {
        UserService userService = new UserService(this, this);
        userService.update(email.getText().toString(), password.getText().toString(), firstName.getText().toString(), lastName.getText().toString());
    }

    private void signOut() {
        UserService userService = new UserService(this, this);
        userService.logout();
    }

    @Override
    public void userServiceComplete(UserService.Type type) {
        // Sign up waits for the user to dismiss a welcome dialog before closing; the other types
        // close at once.
        if (type == UserService.Type.SignUp) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Welcome to Deepen!")
                    .setMessage("You have successfully created your Deepen account. Your notes can now be saved to the cloud and synced across all your devices")
                    .setPositiveButton("Ok", (dialog, which) -> {
                        finish();
                    })
                    .show();
        }
        else if (type == UserService.Type.Update) {
            // The local copy changes only after the service reports success, so a failed update
            // leaves the stored details as they were.
            Globals.user().email = email.getText().toString();
            Globals.user().password = password.getText().toString();
            Globals.user().firstName = firstName.getText().toString();
            Globals.user().lastName = lastName.getText().toString();
            Globals.user().save();
            finish();
        }
        else if (type == UserService.Type.Login) {
            finish();
        }
        else if (type == UserService.Type.Logout) {
            finish();
        }
    }

    @Override
    public void serviceError(String error) {
        // The dialog has no action of its own, so the screen stays open for the user to try again.
        new MaterialAlertDialogBuilder(this)
                .setTitle("Account")
                .setMessage(error)
                .setPositiveButton("Ok", null)
                .show();
    }

}
