/*
 * Runs the account actions (login, logout, sign-up and profile update) by posting JSON through
 * RemoteConnection and handling each reply in the RemoteConnectionComplete callbacks. Each public
 * call records its name in functionCall, and objectRequestComplete reads that value to pick the
 * matching handler, so one instance should have only one request in flight at a time. The handlers
 * update the locally saved User records and the shared Globals user and token, then report to the
 * UserServiceListener. A successful sign-up chains straight into a login with the remembered email
 * and password.
 */
package com.evbevik.deepen.services;

import android.content.Context;

import com.android.volley.VolleyError;
import com.evbevik.deepen.data.Globals;
import com.evbevik.deepen.data.User;
import com.evbevik.deepen.utils.RemoteConnection;
import com.evbevik.deepen.utils.RemoteConnectionComplete;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements RemoteConnectionComplete {

    /**
     * Result kinds passed to userServiceComplete; SignUp is reported from the login handler, after
     * the automatic login that follows a successful sign-up.
     */
    public enum Type { Login, Logout, SignUp, Update }

    private UserServiceListener listener;
    private Context context;
    /**
     * Default request and service path segments, used only by sign-up and update; login and logout
     * use the fixed framework/authentication path instead.
     */
    private String request = "user";
    private String service = "user";
    /**
     * Name of the most recent call; objectRequestComplete routes each reply by whatever value this
     * holds when the reply arrives.
     */
    private String functionCall;
    /**
     * Credentials kept from the last login or sign-up, so the login handler can fill in a new User
     * and sign-up can log in afterwards.
     */
    private String email = "";
    private String password = "";
    /**
     * Set when sign-up succeeds and cleared at the end of every login handling, so the login that
     * follows reports Type.SignUp instead of Type.Login.
     */
    private boolean loginOnSignUp = false;

    public UserService(UserServiceListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    // API Calls

    public void login(String email, String password) {
        functionCall = "loginNormal";
        this.email = email;
        this.password = password;
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
            RemoteConnection connection = new RemoteConnection(this, context);
            connection.requestObject("framework", "authentication", functionCall, params);
        } catch (JSONException e) {
            // A JSON failure is only printed; no request is sent and the listener is never called.
            e.printStackTrace();
        }
    }

    public void logout() {
        functionCall = "logout";
        RemoteConnection connection = new RemoteConnection(this, context);
        // Logout sends an empty body; the token reaches the server only through the URL that
        // RemoteConnection builds.
        connection.requestObject("framework", "authentication", functionCall, new JSONObject());
    }

    public void signUp(String email, String password, String firstName, String lastName) {
        functionCall = "signup";
        this.email = email;
        this.password = password;
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
            params.put("firstName", firstName);
            params.put("lastName", lastName);
            RemoteConnection connection = new RemoteConnection(this, context);
            connection.requestObject(request, service, functionCall, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void update(String email, String password, String firstName, String lastName) {
        functionCall = "update";
        this.email = email;
        // Only the email is remembered here, and onUpdate uses it only in its failure message; the
        // stored password is left as it was.
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
            params.put("firstName", firstName);
            params.put("lastName", lastName);
            RemoteConnection connection = new RemoteConnection(this, context);
            connection.requestObject(request, service, functionCall, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // RemoteConnectionComplete

    @Override
    public void objectRequestComplete(JSONObject response) {
        // An unrecognised functionCall value matches no branch, and the reply is dropped without
        // any listener call.
        if (functionCall.equals("loginNormal")) {
            onLogin(response);
        } else if (functionCall.equals("signup")) {
            onSignUp(response);
        } else if (functionCall.equals("update")) {
            onUpdate(response);
        } else if (functionCall.equals("logout")) {
            onLogout(response);
        }
    }

    @Override
    public void arrayRequestComplete(JSONArray response) {

    }

    @Override
    public void remoteConnectionError(VolleyError error) {
        // Transport and parse failures from any call type arrive here and are passed on as text,
        // so the listener cannot tell which call failed.
        listener.serviceError(error.toString());
    }

    private void onLogin(JSONObject response) {
        // a response without an "error" field counts as success
        boolean isError = false;
        try {
            // getString throws when the key is absent, which skips the next two lines and leaves
            // isError false; a key that is present, even with an empty value, is reported as an
            // error.
            String error = response.getString("error");
            listener.serviceError(error);
            isError = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isError) {
            try {
                String token = response.getString("token");
                // An empty token means the login was refused: the current user, if any, stops
                // being the last to log in and is dropped from Globals.
                if (token.isEmpty()) {
                    if (Globals.user() != null) {
                        Globals.user().lastToLogin = false;
                        Globals.user().save();
                        Globals.setUser(null);
                    }
                    listener.serviceError("Could not sign in to Deepen");
                } else {
                    // The token is stored before the user lookup, so later requests carry it in
                    // their URL.
                    Globals.setToken(token);
                    JSONObject json = response.getJSONObject("user");
                    // A user already stored locally is reused as it is, keeping its saved email,
                    // password and names, and only its token and login flag change below; a new
                    // one is built from the reply's names plus the remembered credentials.
                    User user = userById(json.getString("userId"));
                    if (user == null) {
                        user = new User();
                        user.userId = json.getString("userId");
                        user.email = email;
                        user.password = password;
                        user.firstName = json.getString("firstName");
                        user.lastName = json.getString("lastName");
                    }
                    user.token = token;
                    // Marks this user so that lastToLogin() can find it later; other stored users
                    // are not touched here.
                    user.lastToLogin = true;
                    user.save();
                    Globals.setUser(user);
                    if (loginOnSignUp)
                        listener.userServiceComplete(Type.SignUp);
                    else
                        listener.userServiceComplete(Type.Login);
                }
            } catch (JSONException e) {
                // A missing token, user object or field ends the handling without any listener
                // call.
                e.printStackTrace();
            }
        }
        // Reset on every path, including errors, so a stale sign-up flag cannot carry over into a
        // later plain login.
        loginOnSignUp = false;
    }

    private void onSignUp(JSONObject response) {
        boolean isError = false;
        try {
            String error = response.getString("error");
            listener.serviceError(error);
            isError = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isError) {
            try {
                // The reply's id must parse as a positive integer; zero or less is taken to mean
                // the email is already in use, so an id of "0" gives the already-registered
                // message.
                int id = Integer.parseInt(response.getString("id"));
                if (id > 0) {
                    loginOnSignUp = true;
                    // Starts a second request: functionCall becomes loginNormal, so its reply goes
                    // to onLogin, which then reports SignUp.
                    login(email, password);
                } else {
                    listener.serviceError(email + " is already registered with Deepen");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onUpdate(JSONObject response) {
        boolean isError = false;
        try {
            String error = response.getString("error");
            listener.serviceError(error);
            isError = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isError) {
            try {
                // Success is judged by a positive userId in the reply, in the same way onSignUp
                // checks id.
                int id = Integer.parseInt(response.getString("userId"));
                if (id > 0) {
                    listener.userServiceComplete(Type.Update);
                } else {
                    listener.serviceError(email + " is already registered with Deepen");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onLogout(JSONObject response) {
        // Expects a current user in Globals; the reply body is not inspected, and the user is
        // cleared locally whatever the server returned.
        Globals.user().lastToLogin = false;
        Globals.user().save();
        Globals.setUser(null);
        listener.userServiceComplete(Type.Logout);
    }

    // Class Methods

    public static User userById(String userId) {
        // Returns the first stored match, or null when no row has this userId.
        List<User> users = User.find(User.class, "user_Id = ?", userId);
        if (users.size() > 0)
            return users.get(0);
        return null;
    }

    public static User lastToLogin() {
        // The flag column is matched against the string "1"; the first matching row is returned,
        // or null when none match.
        String[] params = new String[] { "1" };
        List<User> users = User.find(User.class, "last_To_Login = ?", params);
        if (users.size() > 0)
            return users.get(0);
        return null;
    }
}
