/*
 * Builds the login screen from a config bundle, showing the username/password panel and each
 * social login button only when the config turns it on and the layout contains the needed views.
 * The Google button connects a GoogleApiClient built in onCreate. onConnected then starts
 * GoogleLoginTask, which reads the signed-in profile and account, fetches an ID token and sends a
 * login request through the app context's auth manager; on success it stores the session and
 * finishes the activity. A connection failure with a resolution is launched from the activity with
 * request code 0, and its result returns as an ActivityResultEvent on the event bus, which clears
 * the resolving flag and reconnects.
 */
package com.wellaren.auth.login;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.malayalam.troll.center.R;

import java.io.IOException;
import java.util.UUID;

/**
 * Serves as its own Play services connection callback, failure listener and result callback, so
 * the client built in onCreate reports back to this fragment.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    /**
     * The host activity must implement this, or onAttach throws. Signup clicks pass the trimmed
     * field values to onLoginCredentials, and the help link calls onLoginCodeSent.
     */
    public interface AuthLoginFragmentListener {

        void onLoginCodeSent();

        void onLoginCredentials(String email, String password);
    }
    com.wellaren.activity.auth.AuthConfig authConfig;
    AuthLoginFragmentListener listener;
    GoogleApiClient googleApiClient;
    private com.wellaren.activity.auth.AuthOnLoginSuccessListener loginSuccessListener;
    private Button loginButton;
    private Button signupButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button googleButton;
    private TextView loginHelpButton;
    EditText usernameInput;
    EditText passwordInput;
    private View loginPanel;
    /**
     * Cleared when the resolution activity for request code 0 returns anything other than
     * RESULT_OK; nothing in this class sets it to true.
     */
    boolean loginPending;
    private ApplicationContext appContext;
    /**
     * True while a connection-failure resolution is on screen, so a further failure reported
     * meanwhile launches no second one. It is reset when the result event arrives or when sending
     * the intent throws.
     */
    private boolean resolvingError;

    /**
     * The config options become the fragment arguments, which onCreateView reads back through
     * AuthConfig.fromBundle.
     */
    public static AuthLoginFragment newInstance(Bundle configOptions) {
        AuthLoginFragment loginFragment = new AuthLoginFragment();
        loginFragment.setArguments(configOptions);
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationContext, whose auth manager
        // the login task uses later.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // The client is built here but not connected; it connects only when the Google button is
        // clicked. The profile and login scopes let the task read the current person and the
        // account name.
        googleApiClient = (new GoogleApiClient.Builder(getActivity()))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        // Registration lets onEventMainThread receive forwarded activity results. The isRegistered
        // check keeps a repeat call from registering twice, and onDestroy unregisters.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        authConfig = com.wellaren.activity.auth.AuthConfig.fromBundle(args, getActivity());

        // These setters are applied to the config after it is read from the bundle and before the
        // enabled flags below are checked.
        authConfig.setEmailAsUsername(false);
        authConfig.setLoginEnabled(false);

        View v = inflater.inflate(R.layout.auth_login_fragment, container, false);
        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        loginPanel = v.findViewById(R.id.auth_login);
        usernameInput = (EditText) v.findViewById(R.id.login_username_input);
        passwordInput = (EditText) v.findViewById(R.id.login_password_input);
        loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);
        loginButton = (Button) v.findViewById(R.id.auth_login_button);
        signupButton = (Button) v.findViewById(R.id.auth_signup_button);
        facebookButton = (Button) v.findViewById(R.id.facebook_login);
        twitterButton = (Button) v.findViewById(R.id.twitter_login);
        googleButton = (Button) v.findViewById(R.id.google_login);


        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }

        // A null flag counts as disabled.
        boolean isLoginEnabled = authConfig.loginEnabled != null && authConfig.loginEnabled.booleanValue();
        if (isLoginEnabled) {
            // The warning texts are looked up but not shown
            if (usernameInput == null) {
                getString(R.string.auth_login_warning_layout_missing_username_field);

            }
            if (passwordInput == null) {
                getString(R.string.auth_login_warning_layout_missing_password_field);

            }


            if (loginButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_button);

            }

            if (signupButton == null) {
                getString(R.string.auth_login_warning_layout_missing_signup_button);

            }

            if (loginHelpButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_help_button);

            }




            // Login stays enabled only if all five views exist in the layout, so the listeners set
            // below can use them without null checks.
            isLoginEnabled = (usernameInput != null) && (passwordInput != null) && (loginButton != null) && (signupButton != null) && (loginHelpButton != null);
            if (!isLoginEnabled) {
                getString(R.string.auth_login_warning_disabled_username_password_login);

            }
        }

        if (isLoginEnabled) {
            loginPanel.setVisibility(View.VISIBLE);
            // In email mode the username field gets the email hint and an email keyboard.
            if (authConfig.isEmailAsUsername()) {
                usernameInput.setHint(R.string.auth_email_input_hint);

                usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }


            if (authConfig.loginButtonText != null) {
                loginButton.setText(authConfig.loginButtonText);
            }

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order and stop at the first that fails: an empty username
                    // first, worded for email or username by config, then an empty password. The
                    // text is not trimmed here, so a single space passes.
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    // Validate the login data
                    if (username.length() == 0) {
                        if (authConfig.isEmailAsUsername()) {
                            AuthLoginFragment.this.showToast(R.string.auth_no_email_toast);
                        } else {
                            AuthLoginFragment.this.showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        AuthLoginFragment.this.showToast(R.string.auth_no_password_toast);
                    }
                }
            });

            // Set text for the signup button

            if (authConfig.signupButtonText != null) {
                signupButton.setText(authConfig.signupButtonText);
            }

            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Values are trimmed before they go to the activity, so " bob " arrives as
                    // "bob".
                    String username = usernameInput.getText().toString().trim();
                    String password = passwordInput.getText().toString().trim();

                    listener.onLoginCredentials(username, password);

                }
            });

            if (authConfig.loginHelpText != null) {
                loginHelpButton.setText(authConfig.loginHelpText);
            }
            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLoginCodeSent();
                }
            });
        }

        // Each provider button follows the same pattern. The config flag must be non-null and true
        // and the button must exist in the layout; otherwise the button keeps its layout
        // visibility and gets no listener.
        boolean isFacebookLoginEnabled = authConfig.facebookLoginEnabled != null && authConfig.facebookLoginEnabled.booleanValue();
        if (isFacebookLoginEnabled) {
            if (facebookButton == null) {
                getString(R.string.auth_login_warning_disabled_facebook_login);

                isFacebookLoginEnabled = false;
            }

        }


        if (isFacebookLoginEnabled) {
            facebookButton.setVisibility(View.VISIBLE);

            if (authConfig.facebookLoginButtonText != null) {
                facebookButton.setText(authConfig.facebookLoginButtonText);
            }
            facebookButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AuthLoginFragment.this.showLoading();

                }
            });
        }

        boolean isTwitterLoginEnabled = authConfig.twitterLoginEnabled != null && authConfig.twitterLoginEnabled.booleanValue();
        if (isTwitterLoginEnabled) {
            if (twitterButton == null) {
                getString(R.string.auth_login_warning_disabled_twitter_login);

                isTwitterLoginEnabled = false;
            }

        }


        if (isTwitterLoginEnabled) {
            twitterButton.setVisibility(View.VISIBLE);

            if (authConfig.twitterLoginButtonText != null) {
                twitterButton.setText(authConfig.twitterLoginButtonText);
            }
            twitterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AuthLoginFragment.this.showLoading();

                }
            });
        }

        boolean isGoogleLoginEnabled = authConfig.googleLoginEnabled != null && authConfig.googleLoginEnabled.booleanValue();
        if (isGoogleLoginEnabled) {
            if (googleButton == null) {
                getString(R.string.auth_login_warning_disabled_google_login);

                isGoogleLoginEnabled = false;
            }

        }


        if (isGoogleLoginEnabled) {
            googleButton.setVisibility(View.VISIBLE);

            if (authConfig.googleLoginButtonText != null) {
                googleButton.setText(authConfig.googleLoginButtonText);
            }
            googleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Shows the loading state, then starts connecting. The outcome arrives in
                    // onConnected or onConnectionFailed.
                    AuthLoginFragment.this.showLoading();
                    googleApiClient.connect();
                }
            });
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each interface is checked with instanceof before the cast, so a wrong host fails at
        // attach time with a message naming the interface rather than failing at first use.
        if (!(activity instanceof AuthLoginFragmentListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
        }
        listener = (AuthLoginFragmentListener) activity;

        if (!(activity instanceof com.wellaren.activity.auth.AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (com.wellaren.activity.auth.AuthOnLoginSuccessListener) activity;

        if (!(activity instanceof com.wellaren.activity.auth.AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (com.wellaren.activity.auth.AuthOnLoadingListener) activity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The visible-people load reports to onResult. The login itself runs separately in
        // GoogleLoginTask, which starts straight away.
        PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.loadVisible(googleApiClient, null);
        result.setResultCallback(this);
        new GoogleLoginTask().start();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects as soon as the connection is suspended.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only failures that carry a resolution are handled; others are ignored here. Request code
        // 0 matches the case handled in onEventMainThread.
        if (!resolvingError && result.hasResolution()) {
            try {
                resolvingError = true;
                getActivity().startIntentSenderForResult(result.getResolution().getIntentSender(), 0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the flag is cleared and connecting is
                // retried.
                resolvingError = false;
                googleApiClient.connect();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the bus keeps no reference after destruction.
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The event bus calls this on the main thread for forwarded activity results. Request code 0
     * is the resolution launched in onConnectionFailed. Whatever its outcome, resolvingError is
     * cleared and the client reconnects if it is not connected, which leads either to onConnected
     * or to another failure report.
     */
    public void onEventMainThread(com.wellaren.data.ActivityResultEvent e) {
        switch (e.requestCode) {
            case 0:
                if (e.resultCode != Activity.RESULT_OK) {
                    loginPending = false;
                }
                resolvingError = false;
                if (!googleApiClient.isConnected()) {
                    googleApiClient.reconnect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(Result result) {

    }

    /**
     * runInBackground returns the token, while the server's login response is kept in the result
     * field for onComplete to read.
     */
    private final class GoogleLoginTask extends com.wellaren.task.BackgroundTask {
        private com.wellaren.data.auth.LoginResponse result;
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";

        @Override
        protected Object runInBackground() {
            return this.fetchGoogleToken();
        }

        /**
         * Returns null when no current person is available; otherwise returns the token string,
         * which stays empty if getToken throws. Any exception from the token fetch or the login
         * call is logged and swallowed, which leaves result unset.
         */
        private String fetchGoogleToken() {
            String personName = null;
            String email = null;
            String accountName = null;
            String googleToken = "";
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            if (currentPerson == null) {
                return null;
            }

            personName = currentPerson.getDisplayName();
            currentPerson.getImage();
            currentPerson.getUrl();
            // The account name serves both as the request's email and as the name of the
            // "com.google" Account that the token is requested for.
            email = Plus.AccountApi.getAccountName(googleApiClient);
            accountName = Plus.AccountApi.getAccountName(googleApiClient);

            Account account = new Account(accountName, "com.google");
            // An audience scope with a server client ID makes GoogleAuthUtil return an ID token
            // meant for that server rather than an OAuth access token.
            String scope = "audience:server:client_id:" + serverClientId;

            try {

                googleToken = GoogleAuthUtil.getToken(
                        getActivity(),
                        account,
                        scope);

                // The request carries the provider GOOGLE, the token, the display name, the email
                // and the client ID. The service's response is stored in result.
                com.wellaren.data.auth.LoginRequest request = new com.wellaren.data.auth.LoginRequest();
                request.appId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                request.provider = "GOOGLE";
                request.token = googleToken;
                request.name = personName;
                request.email = email;
                request.clientId = clientId;
                result = appContext.authManager.service.login(request);

            } catch (IOException e) {
                Log.e("AppLog", "Error retrieving ID token.", e);
            } catch (GoogleAuthException e) {
                Log.e("AppLog", "Error retrieving ID token.", e);
            } catch (Exception e) {
                Log.e("AppLog", "Error retrieving ID token.", e);
            }
            return googleToken;
        }

        @Override
        protected void onComplete(Object obj) {
            try {
                // Shows the raw status string first. Only the exact status "SUCCESS" stores the
                // session on the auth manager and finishes the activity. If result was never set,
                // the exception lands in the catch and the "failed" toast is shown.
                Toast.makeText(getActivity(), result.status, Toast.LENGTH_LONG).show();

                if (result.status.equals("SUCCESS")) {

                    appContext.authManager.session = result.session;
                    getActivity().finish();

                } else {
                    Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();

                }
            } catch (Exception ex) {

                Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
        }
    }

}
