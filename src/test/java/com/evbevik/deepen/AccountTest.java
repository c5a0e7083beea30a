package com.evbevik.deepen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import com.evbevik.deepen.data.Constants;
import com.evbevik.deepen.data.Globals;
import com.evbevik.deepen.services.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppHarness {

    /** More, My details, and the account dialog's button when nobody is signed in. */
    static MyDetailsActivity myDetails(MainActivity main, int button) {
        tap(main.findViewById(R.id.more));
        tap(main.findViewById(R.id.myDetails));
        // A button of 0 means no dialog is expected, as when a user is already signed in.
        if (button != 0) tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
        // The taps should have started MyDetailsActivity; next checks that and runs it.
        return next(main, MyDetailsActivity.class);
    }

    static String field(MyDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    static void save(MyDetailsActivity details, String firstName, String email, String password) {
        ((TextView) details.findViewById(R.id.firstName)).setText(firstName);
        ((TextView) details.findViewById(R.id.lastName)).setText("Moab");
        ((TextView) details.findViewById(R.id.email)).setText(email);
        ((TextView) details.findViewById(R.id.password)).setText(password);
        tap(details.findViewById(R.id.saveButton));
    }

    /** The message of the dialog that a save brings up. */
    static String dialogOnSave(MyDetailsActivity details, String firstName, String email, String password) {
        // Remembers the current dialog so the wait below only ends on a new one, not on one left
        // from an earlier step.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        save(details, firstName, email, password);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return message((AlertDialog) ShadowDialog.getLatestDialog());
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signUpCreatesAccountSignsInAndWelcomesAndRefusesATakenEmail() {
        MainActivity main = startMain();
        String email = "ruth" + System.nanoTime() + "@example.org";
        // The neutral button of the account dialog leads to sign-up, shown by the Sign Up label
        // and the hidden sign-out button.
        MyDetailsActivity details = myDetails(main, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Sign Up", field(details, R.id.saveButton));
        assertEquals(View.GONE, details.findViewById(R.id.signOutButton).getVisibility());
        assertTrue(dialogOnSave(details, "Ruth", email, "secret").startsWith("You have successfully created your Deepen account."));
        assertEquals(email, Globals.user().email);
        assertTrue(Globals.loggedIn());
        // Confirming the welcome dialog closes the details screen.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(details.isFinishing());

        // Forgets only the in-memory session, so the same address can be tried again while signed
        // out.
        signedOut();
        MyDetailsActivity again = myDetails(main, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(email + " is already registered with Deepen", dialogOnSave(again, "Ruth", email, "other"));
        assertFalse(Globals.loggedIn());
    }

    @Test
    public void signInWithRightPasswordClosesAndWrongOneShowsServerError() {
        MainActivity main = startMain();
        String email = signUp(main);
        signedOut();
        // The positive button opens the sign-in form, which hides the name field.
        MyDetailsActivity details = myDetails(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, details.findViewById(R.id.firstName).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.signOutButton).getVisibility());
        // A wrong password keeps the screen open with the server's message and nobody signed in,
        // so the same screen can retry below.
        assertEquals("Wrong password", dialogOnSave(details, "", email, "wrong"));
        assertFalse(Globals.loggedIn());

        save(details, "", email, "secret");
        waitFor(details::isFinishing);
        assertEquals(email, Globals.user().email);
        // The token in Globals is also stored with the user that lastToLogin returns.
        assertEquals(Globals.token(), UserService.lastToLogin().token);
    }

    @Test
    public void editedDetailsAreSavedOnServerAndDeviceAndUsedOnNextStart() {
        MainActivity main = startMain();
        String email = signUp(main);
        signedOut();
        // A fresh MainActivity with an empty Globals signs the stored user back in by itself.
        main = startMain();
        waitFor(Globals::loggedIn);

        // Already signed in, so no account dialog appears and the form opens filled with the
        // user's details.
        MyDetailsActivity details = myDetails(main, 0);
        assertEquals("Ruth Moab " + email, field(details, R.id.firstName) + " " + field(details, R.id.lastName) + " " + field(details, R.id.email));
        save(details, "Naomi", "naomi." + email, "secret2");
        waitFor(details::isFinishing);
        assertEquals("Naomi", Globals.user().firstName);

        // Restarting after the edit shows the new email and name were stored on the device, not
        // only in Globals.
        signedOut();
        startMain();
        waitFor(Globals::loggedIn);
        assertEquals("naomi." + email, Globals.user().email);
        assertEquals("Naomi", Globals.user().firstName);
    }

    @Test
    public void signOutFromMyDetailsSignsOutOnServerAndDevice() throws Exception {
        MainActivity main = startMain();
        signUp(main);
        // Kept to show below that the server no longer accepts it.
        String token = Globals.token();
        MyDetailsActivity details = myDetails(main, 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.signOutButton).getVisibility());
        assertEquals("Sign out", field(details, R.id.signOutButton));
        tap(details.findViewById(R.id.signOutButton));
        waitFor(details::isFinishing);
        assertNull(Globals.user());
        assertNull(UserService.lastToLogin());

        // Posts an empty update with the old token straight to the server, outside the app, so
        // only the server's own session state decides the answer.
        HttpURLConnection update = (HttpURLConnection) new URL(Constants.APP_URL + "/json/user/user/update?selmasuToken=" + token).openConnection();
        update.setDoOutput(true);
        update.getOutputStream().write("{}".getBytes());
        assertEquals("{\"error\":\"Not signed in\"}", new String(update.getInputStream().readAllBytes()));

        // A new start restores nobody, and My details asks the user to sign in or sign up.
        main = startMain();
        assertNull(Globals.user());
        tap(main.findViewById(R.id.more));
        tap(main.findViewById(R.id.myDetails));
        assertEquals("If you have an account with Deepen, Sign In, otherwise Sign Up", message((AlertDialog) ShadowDialog.getLatestDialog()));
    }
}
