/*
 * Drives AuthActivity under Robolectric through its provider buttons, the Google account flow, and
 * the sign-up and login-help forms, checking views, toasts and the session left on the
 * application's AuthManager. Every activity is built through start, which records its controller
 * so tearDown can take each one through destroy. Flows that wait on a reply are polled with
 * TestSupport.await, which idles the main looper until a condition holds. The form tests instead
 * call activity callbacks such as onLoginCredentials directly and idle the looper once. One test
 * swaps app.authManager for one aimed at a local server or a closed port to reach the failure
 * paths.
 */
package com.wellaren.auth.login;

import static com.wellaren.TestSupport.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.malayalam.troll.center.R;
import com.wellaren.TestSupport;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.AuthManager;
import com.wellaren.remote.auth.AuthService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The sign-in screens in AuthActivity, with the Google stand-in and the auth service stand-in. */
@RunWith(RobolectricTestRunner.class)
public final class AuthTest {

    private ApplicationContext app;
    /**
     * Holds the controller of every activity built by start so tearDown can destroy all of them,
     * including the second activity some tests start. JUnit makes a new instance per test, so the
     * list never carries over.
     */
    private final List<ActivityController<AuthActivity>> started = new ArrayList<ActivityController<AuthActivity>>();

    @Before
    public void setUp() throws Exception {
        // Called before the application is read so every test may rely on the servers; after the
        // first call the system property makes it return at once.
        TestSupport.startServers();
        // Cast so tests can read authManager.session and replace authManager with one built on
        // another AuthService.
        this.app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** Each login fragment stays on EventBus until its activity is destroyed. */
    @After
    public void tearDown() {
        for (ActivityController<AuthActivity> controller : this.started) {
            // Runs in lifecycle order, pause before stop before destroy, for every recorded
            // controller rather than only the last.
            controller.pause().stop().destroy();
        }
    }

    private AuthActivity start(Intent options) {
        // The component is set here, so callers pass an intent holding only extras; setClass
        // returns that same intent, which the builder then receives.
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, options.setClass(this.app, AuthActivity.class));
        this.started.add(controller);
        // setup takes the activity through create, start, resume and making it visible, so its
        // views can be found and clicked at once.
        return controller.setup().get();
    }

    private static String text(Activity activity, int id) {
        // Reads a label through a Button cast, so an id that names another view type fails with a
        // ClassCastException rather than an assertion.
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void addGoogleAccount() {
        // With this "com.google" account present the Google button goes straight to sign-in;
        // without it the chooser path runs, as the test without an account shows.
        shadowOf(AccountManager.get(this.app)).addAccount(new Account("troll@gmail.com", "com.google"));
    }

    /**
     * Reads the latest toast right after the click with no looper idling, so it checks only a
     * toast that the click raises synchronously.
     */
    private static void assertToast(Activity activity, int button, String toast) {
        activity.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenShowsTheLogoAndTheEnabledProviders() {
        // The logo resource, loginEnabled, and each provider's enabled flag and button text all
        // arrive as intent extras.
        AuthActivity activity = start(new Intent().putExtra("appLogo", R.drawable.default_avatar_light).putExtra("loginEnabled", true)
                .putExtra("facebookLoginEnabled", true).putExtra("facebookLoginButtonText", "Facebook, please")
                .putExtra("twitterLoginEnabled", false));

        assertEquals(R.drawable.default_avatar_light,
                shadowOf(((ImageView) activity.findViewById(R.id.app_logo)).getDrawable()).getCreatedFromResId());
        // Even with loginEnabled set, the auth_login view is expected to stay GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.auth_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals("Facebook, please", text(activity, R.id.facebook_login));
        assertEquals(View.GONE, activity.findViewById(R.id.twitter_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.google_login).getVisibility());
        // A provider click is expected to show auth_progress at once, before any reply.
        activity.findViewById(R.id.facebook_login).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_progress).getVisibility());

        // Gives no button texts, so the default labels "Log in with Twitter" and "Log in with
        // Google" must appear; facebook_login is GONE because its flag is absent.
        AuthActivity twitter = start(new Intent().putExtra("twitterLoginEnabled", true).putExtra("googleLoginEnabled", true));
        assertEquals(View.GONE, twitter.findViewById(R.id.facebook_login).getVisibility());
        assertEquals("Log in with Twitter", text(twitter, R.id.twitter_login));
        assertEquals("Log in with Google", text(twitter, R.id.google_login));
        twitter.findViewById(R.id.twitter_login).performClick();
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.auth_progress).getVisibility());
    }

    @Test
    public void googleSignInExchangesTheTokenForASession() throws Exception {
        addGoogleAccount();
        AuthActivity activity = start(new Intent().putExtra("googleLoginEnabled", true).putExtra("googleLoginButtonText", "Google"));

        assertEquals("Google", text(activity, R.id.google_login));
        activity.findViewById(R.id.google_login).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_progress).getVisibility());
        // The activity finishing marks the end of the exchange; the SUCCESS toast and a non-null
        // session confirm that it succeeded.
        await(activity::isFinishing);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertNotNull(this.app.authManager.session);
    }

    @Test
    public void withoutAnAccountTheChooserStartsAndItsResultReconnects() throws Exception {
        AuthActivity activity = start(new Intent().putExtra("googleLoginEnabled", true));

        activity.findViewById(R.id.google_login).performClick();
        // With no account, the click leads to an IntentSender request, which arrives only after
        // looper work, hence the polling.
        await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        addGoogleAccount();
        // The account is added before the result is delivered with the same request code 0, so the
        // reconnect finds it and finishes the activity.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
        await(activity::isFinishing);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailureStatusOrNoReplyToastsFailed() throws Exception {
        addGoogleAccount();
        // Every request to this local server gets the body {"status":"DENIED"}, so the exchange
        // returns a failure status rather than no reply.
        this.app.authManager = new AuthManager(new AuthService(TestSupport.fakeServer("{\"status\":\"DENIED\"}")));
        AuthActivity activity = start(new Intent().putExtra("googleLoginEnabled", true));

        activity.findViewById(R.id.google_login).performClick();
        // Waits for the final "failed" toast; the status text "DENIED" must also have been shown,
        // the activity stays open and no session is stored.
        await(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("DENIED"));
        assertFalse(activity.isFinishing());
        assertNull(this.app.authManager.session);

        // Clears the toast record so that the count below covers only the unreachable case.
        ShadowToast.reset();
        // Port 1 on the loopback address normally refuses connections, so the request gets no
        // reply at all.
        this.app.authManager = new AuthManager(new AuthService("http://127.0.0.1:1/"));
        AuthActivity unreachable = start(new Intent().putExtra("googleLoginEnabled", true));
        unreachable.findViewById(R.id.google_login).performClick();
        await(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one toast: with no reply there is no status to show, only "failed".
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void signUpFormIsPrefilledAndChecksItsFieldsInOrder() {
        AuthActivity activity = start(new Intent());
        // Feeding credentials directly opens the sign-up form prefilled with them; idle lets the
        // pending fragment work run first.
        activity.onLoginCredentials("troll", "pw");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("troll", ((EditText) activity.findViewById(R.id.signup_username_input)).getText().toString());
        // With username "troll" and password "pw" the first message is the six-character minimum,
        // although the confirm, email and name fields are still empty.
        assertToast(activity, R.id.create_account, "The password must be at least 6 characters long");
        // A blank username now wins over the short password, so the empty-field checks run before
        // the length rule.
        type(activity, R.id.signup_username_input, "");
        assertToast(activity, R.id.create_account, "Please enter your username");
        type(activity, R.id.signup_username_input, "troll");
        type(activity, R.id.signup_password_input, "");
        assertToast(activity, R.id.create_account, "Please enter your password");
        type(activity, R.id.signup_password_input, "secret");
        assertToast(activity, R.id.create_account, "Please enter your password again");
        type(activity, R.id.signup_confirm_password_input, "secreT");
        assertToast(activity, R.id.create_account, "The passwords do not match");
        EditText confirm = (EditText) activity.findViewById(R.id.signup_confirm_password_input);
        assertTrue(confirm.hasFocus());
        // On a mismatch the confirm field takes focus with its whole six-character text selected,
        // from 0 to 6.
        assertEquals(asList(0, 6), asList(confirm.getSelectionStart(), confirm.getSelectionEnd()));
        type(activity, R.id.signup_confirm_password_input, "secret");
        assertToast(activity, R.id.create_account, "Please enter your email address");
        type(activity, R.id.signup_email_input, "troll@example.org");
        assertToast(activity, R.id.create_account, "Please enter your name");
    }

    @Test
    public void signUpWithEmailAsUsernameHidesTheEmailField() {
        // emailAsUsername hides the email input, and minPasswordLength raises the minimum from six
        // to eight.
        AuthActivity activity = start(new Intent().putExtra("emailAsUsername", true).putExtra("minPasswordLength", 8));
        activity.onLoginCredentials("", "secret");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
        // With an empty username the message asks for the email, because the username field now
        // carries it; the six-character "secret" is reported only once the username is filled.
        assertToast(activity, R.id.create_account, "Please enter your email address");
        type(activity, R.id.signup_username_input, "troll@example.org");
        assertToast(activity, R.id.create_account, "The password must be at least 8 characters long");
    }

    @Test
    public void loginHelpNeedsAnEmailBeforeItLoads() {
        AuthActivity activity = start(new Intent());
        // onLoginCodeSent is expected to bring up the login help form.
        activity.onLoginCodeSent();
        shadowOf(Looper.getMainLooper()).idle();

        assertToast(activity, R.id.login_help_submit, "Please enter your email address");
        // An empty email gets a toast and no progress; once an email is typed, the same submit
        // shows auth_progress.
        assertEquals(View.GONE, activity.findViewById(R.id.auth_progress).getVisibility());
        type(activity, R.id.login_help_email_input, "troll@example.org");
        activity.findViewById(R.id.login_help_submit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_progress).getVisibility());
    }
}
