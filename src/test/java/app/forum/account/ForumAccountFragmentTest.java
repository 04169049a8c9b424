/*
 * Drives the account screen through Robolectric against a local forum server listening on the
 * forum_url port. Each test launches MainActivity or another host, waits in loaded() until the
 * fragment's load task, run on BackgroundTask's shared thread, has posted its result, and then
 * checks card titles, row labels, colours, menu items and started intents. Helpers sign in through
 * the real form and answer the real sign-out dialog, so results travel the same path as for a
 * user. The server lives for the whole class, while Robolectric gives each test a fresh
 * application, so tokens and stored credentials start empty.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import app.core.data.model.ForumConfig;

import app.core.helper.BackgroundTask;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.nunnasia.R;
import com.sun.net.httpserver.HttpServer;
import forum.stub.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

    /**
     * Account card rows expected when no user is loaded, in display order.
     */
    static final List<String> SIGNED_OUT = Arrays.asList("Sign in", "Sign up");
    /**
     * Rows for a signed-in user with messaging and conversations on; with them off, only Profile
     * and Sign out remain.
     */
    static final List<String> SIGNED_IN = Arrays.asList("Messages", "Conversations", "Profile", "Sign out");

    static HttpServer forum;
    ApplicationContext app;
    AppCompatActivity activity;

    @Before
    public void startForum() throws Exception {
        // The cast only succeeds because the test application is ApplicationContext, whose
        // managers the tests read and change directly.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        if (forum == null) {
            // The server takes its port from forum_url, so ForumManager's requests reach it
            // without changing the address.
            int port = Uri.parse(app.getString(R.string.forum_url)).getPort();
            forum = ForumServer.start(port, Paths.get("stubs/forum-server/forum.properties"));
        }
    }

    @AfterClass
    public static void stopForum() {
        forum.stop(0);
        forum = null;
    }

    /** Launches the app as a user would and waits until the account screen has loaded. */
    ForumAccountFragment launch() throws InterruptedException {
        // No intent extra, so MainActivity shows module 1, the session that store writes to.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return loaded();
    }

    /** The account screen that the activity shows, once its load has finished and its progress faded. */
    ForumAccountFragment loaded() throws InterruptedException {
        ForumAccountFragment fragment = null;
        // Up to 500 rounds of 10 ms, about five seconds; each round runs pending main-looper work,
        // where onPostExecute is posted, then looks the fragment up again because a reload may
        // have replaced it. On timeout the unfinished or null fragment is returned and the
        // assertions fail.
        for (int i = 0; i < 500 && (fragment == null || fragment.loadTask.getStatus() != BackgroundTask.Status.FINISHED); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // Moves the paused looper's clock a second forward so delayed main-thread work runs as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return fragment;
    }

    void store(String userName, String password) {
        // Writes through PreferenceManager for module 1, just as the sign-in form does, before the
        // screen loads.
        app.preferenceManager.setForumUserName(app.forumManager.getSession(1), userName);
        app.preferenceManager.setForumPassword(app.forumManager.getSession(1), password);
    }

    static String title(CardViewNative card) {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }

    static List<String> rows(CardViewNative card) {
        // The card's second child holds one view per row; each row keeps its label in row_label.
        ViewGroup list = (ViewGroup) card.getChildAt(1);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    /**
     * An absent label gives index -1, getChildAt returns null and the click throws, failing the
     * test.
     */
    static void tap(CardViewNative card, String label) {
        ((ViewGroup) card.getChildAt(1)).getChildAt(rows(card).indexOf(label)).performClick();
    }

    /** Taps "Sign in", submits the form and hands its result back to MainActivity. */
    ForumAccountFragment signInThroughTheForm(String userName, String password) throws Exception {
        tap(launch().accountCard, "Sign in");
        // Code 3 is the request code MainActivity.onActivityResult treats as sign-in.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        // Built from the recorded intent, so the form sees the same extras the account screen
        // sent.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertTrue(signIn.isFinishing());
        // Hands the form's result code to MainActivity; RESULT_OK makes it replace the fragment,
        // so loaded() waits for the new one.
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), null);
        return loaded();
    }

    /** Taps "Sign out" and answers the prompt. */
    ForumAccountFragment signOut(ForumAccountFragment fragment, int button) throws Exception {
        tap(fragment.accountCard, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return loaded();
    }

    /** The screen that the last start opened from the application context, checked to carry the module. */
    Intent opened(Class<?> screen) {
        // Reads starts recorded on the application, not on the activity; each call consumes one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    MenuItem menuItem(int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    int tint(int id) {
        // IconTintUtils sets a single-colour list, so its default colour is the tint itself.
        return MenuItemCompat.getIconTintList(menuItem(id)).getDefaultColor();
    }

    static int background(ForumAccountFragment fragment) {
        // The root background must be a plain colour drawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) fragment.getView().getBackground()).getColor();
    }

    @Test
    public void guestSeesSignInAndForumRowsInTheLightLayout() throws Exception {
        ForumAccountFragment fragment = launch();
        assertEquals("Account", title(fragment.accountCard));
        assertEquals(SIGNED_OUT, rows(fragment.accountCard));
        assertEquals(Arrays.asList("People", "Statistics"), rows(fragment.forumCard));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progress).getVisibility());
        // Background of the light layout; the night test expects 0xFF303030 instead.
        assertEquals(0xFFEEEEEE, background(fragment));
    }

    @Test
    @Config(qualifiers = "night")
    public void storedCredentialsShowTheUserInTheDarkLayout() throws Exception {
        // The night qualifier sets uiMode to night, which ThemeManager.isDarkTheme reads as dark.
        store("alice", "wonderland");
        ForumAccountFragment fragment = launch();
        assertEquals("alice", title(fragment.accountCard));
        assertEquals(SIGNED_IN, rows(fragment.accountCard));
        assertEquals(0xFF303030, background(fragment));
        // The dark layout tints the menu icons white; the light layout uses grey600.
        assertEquals(Color.WHITE, tint(R.id.menu_search));
        assertEquals(Color.WHITE, tint(R.id.menu_refresh));
    }

    @Test
    public void wrongPasswordShowsSignedOutRows() throws Exception {
        // The forum refuses this login, request returns null, the token stays null and loadUser
        // stores no user.
        store("alice", "wrong");
        ForumAccountFragment fragment = launch();
        assertEquals("Account", title(fragment.accountCard));
        assertEquals(SIGNED_OUT, rows(fragment.accountCard));
        assertNull(fragment.account.user);
    }

    @Test
    public void signingInThroughTheFormShowsTheUser() throws Exception {
        // Credentials arrive through the form and MainActivity's reload, not through store.
        ForumAccountFragment fragment = signInThroughTheForm("bob", "builder");
        assertEquals("bob", title(fragment.accountCard));
        assertEquals(SIGNED_IN, rows(fragment.accountCard));
    }

    @Test
    public void anEmptyUserNameStaysSignedOut() throws Exception {
        // The empty field is stored as an empty string, not removed, since PreferenceManager.put
        // removes only on null; the screen must still end up signed out.
        assertEquals(SIGNED_OUT, rows(signInThroughTheForm("", "builder").accountCard));
    }

    @Test
    public void signingOutEndsTheLoginAndForgetsTheCredentials() throws Exception {
        store("alice", "wonderland");
        ForumAccountFragment fragment = launch();
        // Keeps the token from before sign-out so it can be tried against the forum afterwards.
        String token = app.forumManager.token;
        fragment = signOut(fragment, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SIGNED_OUT, rows(fragment.accountCard));
        assertNull(app.preferenceManager.getForumUserName(fragment.account));
        assertNull(app.preferenceManager.getForumPassword(fragment.account));
        assertFalse(app.forumManager.isLoggedIn());
        // Putting the old token back makes loadUser send it; the forum refuses it, request returns
        // null and module 1's user is cleared.
        app.forumManager.token = token;
        app.forumManager.loadUser(1);
        assertNull("the forum refuses the ended token", fragment.account.user);
    }

    @Test
    public void answeringNoKeepsTheUserSignedIn() throws Exception {
        store("alice", "wonderland");
        // Cancelling must leave both the rows and the stored user name untouched.
        ForumAccountFragment fragment = signOut(launch(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SIGNED_IN, rows(fragment.accountCard));
        assertEquals("alice", app.preferenceManager.getForumUserName(fragment.account));
    }

    @Test
    public void signedInRowsOpenTheirScreens() throws Exception {
        store("alice", "wonderland");
        ForumAccountFragment fragment = launch();
        tap(fragment.accountCard, "Messages");
        opened(ForumMessageActivity.class);
        tap(fragment.accountCard, "Conversations");
        opened(ForumConversationActivity.class);
        tap(fragment.accountCard, "Profile");
        Intent profile = opened(ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // Ids arrive as strings, since loadUser reads them with getString.
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void guestRowsOpenTheirScreens() throws Exception {
        ForumAccountFragment fragment = launch();
        tap(fragment.forumCard, "People");
        opened(ForumPeopleActivity.class);
        tap(fragment.forumCard, "Statistics");
        opened(ForumStatisticsActivity.class);
        tap(fragment.accountCard, "Sign up");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), request.intent.getComponent().getClassName());
    }

    @Test
    public void menuBuiltBeforeTheLoadShowsSearchOnceLoadedAndRefreshStartsOneLoadAtATime() throws Exception {
        // The blocker occupies BackgroundTask's single executor thread, so the screen's load
        // queues behind it and the menu is built before any config exists.
        CountDownLatch hold = new CountDownLatch(1);
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    hold.await();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Search stays hidden while no config allows it.
        assertFalse(menuItem(R.id.menu_search).isVisible());
        hold.countDown();
        ForumAccountFragment fragment = loaded();
        assertTrue(menuItem(R.id.menu_search).isVisible());
        int grey600 = app.getResources().getColor(R.color.grey600);
        assertEquals(grey600, tint(R.id.menu_search));
        assertEquals(grey600, tint(R.id.menu_refresh));
        // The first refresh replaces a finished task with a new one; the second, while that one
        // runs, must not start another.
        BackgroundTask<?, ?, ?> finished = fragment.loadTask;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        BackgroundTask<?, ?, ?> running = fragment.loadTask;
        assertNotSame(finished, running);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertSame(running, fragment.loadTask);
    }

    @Test
    public void outsideMainActivitySearchIsHiddenAndSigningOutReloadsTheScreen() throws Exception {
        store("alice", "wonderland");
        // A host other than MainActivity; commitNow attaches the fragment at once so loaded() can
        // find it in the content area.
        activity = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 1);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        assertEquals("alice", title(loaded().accountCard));
        assertFalse(menuItem(R.id.menu_search).isVisible());
        assertEquals(SIGNED_OUT, rows(signOut(fragment, DialogInterface.BUTTON_POSITIVE).accountCard));
    }

    @Test
    public void submittingASearchOpensTheSearchScreenAndCollapsesTheField() throws Exception {
        ForumAccountFragment fragment = launch();
        menuItem(R.id.menu_search).expandActionView();
        // Passing true submits the query as if the user had pressed search.
        fragment.searchView.setQuery("cards", true);
        assertEquals("cards", opened(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(menuItem(R.id.menu_search).isActionViewExpanded());
    }

    @Test
    public void aResultFor111ReloadsTheAccount() throws Exception {
        ForumAccountFragment fragment = launch();
        store("alice", "wonderland");
        Intent intent = new Intent(app, ForumSettingsActivity.class);
        // Started from the fragment with code 111; the credentials were stored after launch, so
        // seeing alice shows that the result triggered a reload.
        fragment.startActivityForResult(intent, 111);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("alice", title(loaded().accountCard));
    }

    @Test
    public void aForumWithItsFeaturesOffGivesFewerRowsAndNoGuestSearch() throws Exception {
        // The test expects this all-false config to govern the screen: only Sign in, no forum rows
        // and no search.
        app.forumManager.getSession(1).forumConfig = new ForumConfig();
        ForumAccountFragment fragment = launch();
        assertEquals(Collections.singletonList("Sign in"), rows(fragment.accountCard));
        assertEquals(Collections.emptyList(), rows(fragment.forumCard));
        assertFalse(menuItem(R.id.menu_search).isVisible());
        store("alice", "wonderland");
        assertEquals(Arrays.asList("Profile", "Sign out"), rows(launch().accountCard));
    }

    @Test
    public void signingOutResetsTheSessionWhenTheForumCannotBeReached() throws Exception {
        store("alice", "wonderland");
        ForumAccountFragment fragment = launch();
        // Port 1 refuses connections, so ForumManager.signOut ends in its catch and returns false;
        // the screen must still drop the token and show the signed-out rows.
        app.forumManager.forumUrl = "http://localhost:1/";
        assertEquals(SIGNED_OUT, rows(signOut(fragment, DialogInterface.BUTTON_POSITIVE).accountCard));
        assertFalse(app.forumManager.isLoggedIn());
    }
}
