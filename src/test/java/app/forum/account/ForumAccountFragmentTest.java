package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.helper.BackgroundTask;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSignInActivity;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

    static final List<String> SIGNED_OUT = Arrays.asList("Sign in", "Sign up");
    static final List<String> SIGNED_IN = Arrays.asList("Messages", "Conversations", "Profile", "Sign out");

    static HttpServer forum;
    ApplicationContext app;
    MainActivity activity;

    @Before
    public void startForum() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        if (forum == null) {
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
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return loaded();
    }

    /** The account screen that MainActivity shows, once its load has finished and its progress faded. */
    ForumAccountFragment loaded() throws InterruptedException {
        ForumAccountFragment fragment = null;
        for (int i = 0; i < 500 && (fragment == null || fragment.loadTask.getStatus() != BackgroundTask.Status.FINISHED); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return fragment;
    }

    void store(String userName, String password) {
        app.preferenceManager.setForumUserName(app.forumManager.getSession(1), userName);
        app.preferenceManager.setForumPassword(app.forumManager.getSession(1), password);
    }

    static String title(CardViewNative card) {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }

    static List<String> rows(CardViewNative card) {
        ViewGroup list = (ViewGroup) card.getChildAt(1);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    static void tap(CardViewNative card, String label) {
        ((ViewGroup) card.getChildAt(1)).getChildAt(rows(card).indexOf(label)).performClick();
    }

    /** Taps "Sign in", submits the form and hands its result back to MainActivity. */
    ForumAccountFragment signInThroughTheForm(String userName, String password) throws Exception {
        tap(launch().accountCard, "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertTrue(signIn.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), null);
        return loaded();
    }

    /** Taps "Sign out" and answers the prompt. */
    ForumAccountFragment signOut(ForumAccountFragment fragment, int button) throws Exception {
        tap(fragment.accountCard, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return loaded();
    }

    static int background(ForumAccountFragment fragment) {
        return ((ColorDrawable) fragment.getView().getBackground()).getColor();
    }

    @Test
    public void guestSeesSignInAndForumRowsInTheLightLayout() throws Exception {
        ForumAccountFragment fragment = launch();
        assertEquals("Account", title(fragment.accountCard));
        assertEquals(SIGNED_OUT, rows(fragment.accountCard));
        assertEquals(Arrays.asList("People", "Statistics"), rows(fragment.forumCard));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progress).getVisibility());
        assertEquals(0xFFEEEEEE, background(fragment));
    }

    @Test
    @Config(qualifiers = "night")
    public void storedCredentialsShowTheUserInTheDarkLayout() throws Exception {
        store("alice", "wonderland");
        ForumAccountFragment fragment = launch();
        assertEquals("alice", title(fragment.accountCard));
        assertEquals(SIGNED_IN, rows(fragment.accountCard));
        assertEquals(0xFF303030, background(fragment));
    }

    @Test
    public void wrongPasswordShowsSignedOutRows() throws Exception {
        store("alice", "wrong");
        ForumAccountFragment fragment = launch();
        assertEquals("Account", title(fragment.accountCard));
        assertEquals(SIGNED_OUT, rows(fragment.accountCard));
        assertNull(fragment.account.user);
    }

    @Test
    public void signingInThroughTheFormShowsTheUser() throws Exception {
        ForumAccountFragment fragment = signInThroughTheForm("bob", "builder");
        assertEquals("bob", title(fragment.accountCard));
        assertEquals(SIGNED_IN, rows(fragment.accountCard));
    }

    @Test
    public void anEmptyUserNameStaysSignedOut() throws Exception {
        assertEquals(SIGNED_OUT, rows(signInThroughTheForm("", "builder").accountCard));
    }

    @Test
    public void signingOutEndsTheLoginAndForgetsTheCredentials() throws Exception {
        store("alice", "wonderland");
        ForumAccountFragment fragment = launch();
        String token = app.forumManager.token;
        fragment = signOut(fragment, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SIGNED_OUT, rows(fragment.accountCard));
        assertNull(app.preferenceManager.getForumUserName(fragment.account));
        assertNull(app.preferenceManager.getForumPassword(fragment.account));
        assertFalse(app.forumManager.isLoggedIn());
        app.forumManager.token = token;
        app.forumManager.loadUser(1);
        assertNull("the forum refuses the ended token", fragment.account.user);
    }

    @Test
    public void answeringNoKeepsTheUserSignedIn() throws Exception {
        store("alice", "wonderland");
        ForumAccountFragment fragment = signOut(launch(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SIGNED_IN, rows(fragment.accountCard));
        assertEquals("alice", app.preferenceManager.getForumUserName(fragment.account));
    }
}
