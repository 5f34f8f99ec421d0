/*
 * Checks the account and forum cards on MainActivity: which rows show when signed out, signed in
 * or under config switches, and which screens, extras and request codes the rows launch. It also
 * covers the sign-out dialog, refresh, the action bar icon colours and the dark theme. setUp takes
 * forum module 1 from the application, and tests change that module's fields and the stored
 * credentials to steer what MainActivity loads. start waits until the account card is visible.
 * Cards are then read as their shown texts via TestSupport.texts, rows are clicked by label with
 * clickRow, and launched intents are taken from the shadow application's queue.
 */
package com.wellaren.forum.account;

import static com.wellaren.TestSupport.await;
import static com.wellaren.TestSupport.clickRow;
import static com.wellaren.TestSupport.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.malayalam.troll.center.R;
import com.wellaren.TestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.remote.JsonHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The forum account page in MainActivity, against the forum server replacement. */
@RunWith(RobolectricTestRunner.class)
public final class ForumAccountTest {

    private ApplicationContext app;
    /**
     * The same instance MainActivity works on, since tests assert its user and session after the
     * page loads and change its config and peopleHidden to alter the rows.
     */
    private ForumModule module;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        this.app = (ApplicationContext) RuntimeEnvironment.getApplication();
        this.module = this.app.forumManager.getForumModule(1);
    }

    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account card is hidden until the first load ends, so once it is visible any stored
        // credentials have been tried, and tests may assert right away.
        await(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void storeCredentials(String userName, String password) {
        // Credentials are stored per module in the app preferences; the page uses them on its next
        // load, which is start or refreshNavigation.
        this.app.preferences.setForumUserName(this.module, userName);
        this.app.preferences.setForumPassword(this.module, password);
    }

    private static List<String> accountCard(Activity activity) {
        // Hidden rows and empty TextViews drop out, so these lists show exactly the visible
        // labels, in layout order.
        return texts(activity.findViewById(R.id.card_account));
    }

    private static List<String> forumCard(Activity activity) {
        return texts(activity.findViewById(R.id.card_forum));
    }

    private Intent nextStarted() {
        // Each call removes one intent from the queue, so calls must pair with clicks in order.
        return shadowOf(this.app).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every forum screen is expected to carry module id 1 as the long extra ARG_MODULE_ID; the
        // default 0 makes a missing extra fail.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void startShowsTheSignedOutAccountPageWithBothCards() throws Exception {
        MainActivity activity = start();

        assertEquals(asList("Account", "Sign in", "Sign up"), accountCard(activity));
        assertEquals(asList("Forum", "Statistics"), forumCard(activity));
        TextView title = (TextView) activity.findViewById(R.id.card_header_title);
        // In the default light theme, the card header title takes the theme_light_title colour.
        assertEquals(activity.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
        await(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void storedCredentialsSignInAndRowsOpenTheirScreens() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity activity = start();

        // Signed in, the card header shows the user name instead of "Account", followed by
        // Messages, Profile and Sign out, and the forum card gains People.
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), accountCard(activity));
        assertEquals(asList("Forum", "People", "Statistics"), forumCard(activity));
        clickRow(activity.findViewById(R.id.card_account), "Messages");
        assertOpens(nextStarted(), ForumMessageActivity.class);
        clickRow(activity.findViewById(R.id.card_account), "Profile");
        Intent profile = nextStarted();
        assertOpens(profile, ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // Profile gets the user id as the string "1", alongside the name, as string extras.
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        clickRow(activity.findViewById(R.id.card_forum), "People");
        assertOpens(nextStarted(), ForumPeopleActivity.class);
        clickRow(activity.findViewById(R.id.card_forum), "Statistics");
        Intent statistics = nextStarted();
        assertOpens(statistics, ForumStatisticsActivity.class);
        // Only the statistics screen is checked for FLAG_ACTIVITY_NEW_TASK.
        assertTrue((statistics.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void wrongCredentialsLeaveTheModuleSignedOut() throws Exception {
        storeCredentials("alice", "looking-glass");
        MainActivity activity = start();

        // A wrong password leaves module.user null, and the card keeps its signed-out rows.
        assertNull(this.module.user);
        assertEquals(asList("Account", "Sign in", "Sign up"), accountCard(activity));
    }

    @Test
    public void rowsFollowTheForumSwitches() throws Exception {
        // A fresh Config replaces the loaded one, and its switches are strings. signUpEnabled "0"
        // drops Sign up, peopleEnabled "1" shows People to guests, and guestSearchEnabled "1"
        // shows the search item while signed out.
        this.module.config = new ForumModule.Config();
        this.module.config.signUpEnabled = "0";
        this.module.config.peopleEnabled = "1";
        this.module.config.guestSearchEnabled = "1";
        MainActivity activity = start();

        assertEquals(asList("Account", "Sign in"), accountCard(activity));
        assertEquals(asList("Forum", "People", "Statistics"), forumCard(activity));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        // peopleHidden removes People even though peopleEnabled is "1". messageEnabled "0" with
        // conversationEnabled "1" turns the Messages row into Conversations.
        this.module.peopleHidden = true;
        this.module.config.messageEnabled = "0";
        this.module.config.conversationEnabled = "1";
        storeCredentials("bob", "builder");
        // Reloads the page so the credentials stored just above are used; the wait below covers
        // the asynchronous sign-in.
        activity.refreshNavigation();
        await(() -> accountCard(activity).contains("bob"));
        assertEquals(asList("bob", "Conversations", "Profile", "Sign out"), accountCard(activity));
        assertEquals(asList("Forum", "Statistics"), forumCard(activity));
        clickRow(activity.findViewById(R.id.card_account), "Conversations");
        assertOpens(nextStarted(), ForumConversationActivity.class);
    }

    @Test
    public void signInRowTakesCredentialsAndThePageSignsInWithThem() throws Exception {
        MainActivity activity = start();
        // Signed out and without guest search switched on, the search item is hidden.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        clickRow(activity.findViewById(R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(signUp.intent, ForumSignUpActivity.class);
        // Sign up is started for a result with request code 7, and Sign in below with code 3.
        assertEquals(7, signUp.requestCode);
        clickRow(activity.findViewById(R.id.card_account), "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(request.intent, ForumSignInActivity.class);
        assertEquals(3, request.requestCode);

        // Built from the very intent MainActivity sent, so the sign-in screen gets module id 1.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        signIn.findViewById(R.id.forum_sign_in).performClick();
        assertEquals("Please enter your username", ShadowToast.getTextOfLatestToast());
        ((EditText) signIn.findViewById(R.id.forum_user_name)).setText("alice");
        signIn.findViewById(R.id.forum_sign_in).performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        ((EditText) signIn.findViewById(R.id.forum_password)).setText("wonderland");
        signIn.findViewById(R.id.forum_sign_in).performClick();
        // A valid pair finishes with RESULT_OK and has already saved the user name in preferences,
        // before MainActivity is told anything.
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", this.app.preferences.getForumUserName(this.module));

        // Delivers the result for the sign-in request, which makes the page sign in with the
        // freshly stored credentials.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> accountCard(activity).contains("alice"));
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), accountCard(activity));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void signOutAsksAndYesEndsTheSession() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity activity = start();
        // Kept so the end of the test can show that the server no longer accepts this session.
        String session = this.module.session;

        clickRow(activity.findViewById(R.id.card_account), "Sign out");
        // The negative button cancels: the user and the stored name both stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(this.module.user);
        assertEquals("alice", this.app.preferences.getForumUserName(this.module));

        clickRow(activity.findViewById(R.id.card_account), "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> accountCard(activity).contains("Sign in"));
        assertEquals(asList("Account", "Sign in", "Sign up"), accountCard(activity));
        assertNull(this.app.preferences.getForumUserName(this.module));
        assertNull(this.app.preferences.getForumPassword(this.module));
        // A statistics call with the old session must not report success, so signing out ended the
        // session on the server too.
        assertFalse(JsonHttp.post(this.module.url + "statistics", "session", session).optBoolean("success"));
    }

    @Test
    public void refreshReloadsAndNeverRunsTwoLoadsAtOnce() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Every AsyncTask now goes through this executor, which counts each load and then hands it
        // to the real thread pool so it still runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            loads.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        MainActivity activity = start();
        // Stored after start, so only a refresh can pick these credentials up.
        storeCredentials("bob", "builder");

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        await(() -> accountCard(activity).contains("bob"));
        // Two loads: one from start and one for both clicks, because the second click comes while
        // the first refresh is still loading.
        assertEquals(2, loads.get());
    }

    @Test
    public void iconsFollowTheActionBarContrastAndSearchOpensTheResults() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity activity = start();
        activity.refreshNavigation();
        await(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        // On the default action bar, both the search and refresh icons use the white drawables.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("trolls", true);
        Intent intent = nextStarted();
        assertOpens(intent, ForumSearchActivity.class);
        assertEquals("trolls", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());

        // A light yellow action bar background should switch both icons to their black drawables.
        // invalidateOptionsMenu rebuilds the menu, and the wait covers that rebuild.
        this.app.configManager.config.ActionBarBgColor = "#FFEB3B";
        activity.invalidateOptionsMenu();
        await(() -> shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId()
                == R.drawable.ic_search_black_24dp);
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void darkThemeGetsTheDarkLayouts() throws Exception {
        // PrimaryBgColor "DARK" selects the dark layouts, so the header title and the row label
        // both take theme_dark_title.
        this.app.configManager.config.PrimaryBgColor = "DARK";
        MainActivity activity = start();

        TextView title = (TextView) activity.findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView label = (TextView) activity.findViewById(R.id.row_label);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), label.getCurrentTextColor());
    }
}
