package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.helper.BackgroundTask;
import com.appyet.activity.MainActivity;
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

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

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

    static int background(ForumAccountFragment fragment) {
        return ((ColorDrawable) fragment.getView().getBackground()).getColor();
    }

    @Test
    public void guestSeesSignInAndForumRowsInTheLightLayout() throws Exception {
        ForumAccountFragment fragment = launch();
        assertEquals("Account", title(fragment.accountCard));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(fragment.accountCard));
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
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(fragment.accountCard));
        assertEquals(0xFF303030, background(fragment));
    }

    @Test
    public void wrongPasswordShowsSignedOutRows() throws Exception {
        store("alice", "wrong");
        ForumAccountFragment fragment = launch();
        assertEquals("Account", title(fragment.accountCard));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(fragment.accountCard));
        assertTrue(fragment.account.user == null);
    }
}
