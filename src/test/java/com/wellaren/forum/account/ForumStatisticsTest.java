/*
 * Runs ForumStatisticsActivity for module 1 and checks the statistics card, the empty view and the
 * toasts. The replies come from the shared server, from a local server with a fixed reply, or from
 * a closed port. start waits until either the card or the empty view is visible, so each test sees
 * a finished load whether it succeeded or not. Tests choose the reply by presetting the module's
 * session or url, and read the card through TestSupport.texts.
 */
package com.wellaren.forum.account;

import static com.wellaren.TestSupport.await;
import static com.wellaren.TestSupport.clickRow;
import static com.wellaren.TestSupport.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.malayalam.troll.center.R;
import com.wellaren.TestSupport;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The statistics page in ForumStatisticsActivity, against the forum server replacement. */
@RunWith(RobolectricTestRunner.class)
public final class ForumStatisticsTest {

    private ApplicationContext app;
    private ForumModule module;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        this.app = (ApplicationContext) RuntimeEnvironment.getApplication();
        this.module = this.app.forumManager.getForumModule(1);
    }

    private ForumStatisticsActivity start() throws Exception {
        Intent intent = new Intent(this.app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // Either view ends the wait; waiting on the card alone would time out in the failure
        // tests.
        await(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void opensASessionAndShowsTheCountsThatTheServerComputed() throws Exception {
        ForumStatisticsActivity activity = start();

        // The module starts without a session here, so the activity is expected to open one and
        // store it on the module.
        assertNotNull(this.module.session);
        View card = activity.findViewById(R.id.card_statistics_stats);
        // Labels and values alternate after the title, and 3210 posts appear with a grouping comma
        // as "3,210". Index 10, the Members online value, is left unchecked.
        assertEquals(asList("Statistics", "Threads", "3", "Posts", "3,210", "Members", "3", "Active members", "2",
                "Members online"), texts(card).subList(0, 10));
        assertEquals("Guests online", texts(card).get(11));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        Card shown = ((CardViewNative) card).getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // A refresh replaces the Card object itself, so the wait compares references. Afterwards
        // 13 texts remain: the title plus six label and value pairs.
        await(() -> ((CardViewNative) card).getCard() != shown);
        assertEquals(13, texts(card).size());
    }

    @Test
    public void aRefusedOrFailedReplyShowsTheEmptyView() throws Exception {
        // The server refuses this session, so its "Unknown session" message is expected as a
        // toast, with the empty view in place of the card.
        this.module.session = "ended";
        ForumStatisticsActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Unknown session", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        this.module.url = "http://127.0.0.1:1/";
        ForumStatisticsActivity unreachable = start();
        assertEquals(View.VISIBLE, unreachable.findViewById(R.id.empty).getVisibility());
        // With no reply there is no server message, so no toast appears; only the empty view
        // shows.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noCountsShowTheEmptyView() throws Exception {
        // A successful reply that has no count fields still leads to the empty view.
        this.module.url = TestSupport.fakeServer("{\"success\":true,\"session\":\"s\"}");
        ForumStatisticsActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }

    @Test
    public void aLongValueIsCutAndItsRowToastsItWhole() throws Exception {
        // A white action bar should select the black refresh icon, which is checked at the end.
        this.app.configManager.config.ActionBarBgColor = "#FFFFFF";
        this.module.url = TestSupport.fakeServer("{\"success\":true,\"session\":\"s\",\"totalThreads\":12345678901234567,\"totalPosts\":123456789012345}");
        ForumStatisticsActivity activity = start();

        View card = activity.findViewById(R.id.card_statistics_stats);
        // Values longer than 19 characters are cut to 19, with "..." appended. 12345678901234567
        // groups to "12,345,678,901,234,567", which is 22 characters and is shown as
        // "12,345,678,901,234,...". The posts value groups to exactly 19 characters and is shown
        // whole.
        assertEquals(asList("Statistics", "Threads", "12,345,678,901,234,...", "Posts", "123,456,789,012,345"), texts(card));
        clickRow(card, "Threads");
        // Clicking the Threads row toasts the full grouped value that the card had cut.
        assertEquals("12,345,678,901,234,567", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}
