/*
 * Shows a forum module's account screen: a card of account actions and a card of forum tools, both
 * built from the module's ForumSession, plus a search action in the options menu.
 * onActivityCreated reads the module id, fetches the session and starts LoadAccountTask. That task
 * loads the forum config and user in the background, signing in with stored credentials when
 * needed, then builds both cards, rebuilds the menu and fades out the progress bar. The account
 * session, moduleId and loadTask are shared by the menu code, the cards, the click handlers and
 * the background tasks. Menu, refresh, sign-in result and sign-out paths all re-run
 * LoadAccountTask to redraw the cards.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nunnasia.R;

import app.core.data.model.ForumSession;
import app.core.helper.BackgroundTask;
import app.core.helper.IconTintUtils;
import app.core.util.ColorUtils;
import app.core.util.LogUtils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners itself so that setupSearchView can register this fragment
 * for both query and close events.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Holds an AccountListCard once the first load ends; it stays GONE until then.
     */
    public CardViewNative accountCard;
    /**
     * Holds a ForumListCard once the first load ends; it stays GONE until then.
     */
    public CardViewNative forumCard;

    /**
     * Read from the ARG_MODULE_ID argument and passed on as ARG_MODULE_ID to every activity this
     * screen opens.
     */
    public long moduleId;
    public ApplicationContext appContext;
    /**
     * Session looked up by moduleId. The menu, both cards and the click handlers read it, and
     * sign-out clears its user.
     */
    public ForumSession account;
    public SearchView searchView;
    /**
     * The most recently started load. The refresh action checks its status so that only one load
     * runs at a time from that path.
     */
    public LoadAccountTask loadTask;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onQueryTextSubmit checks it before
     * collapsing.
     */
    public MenuItem searchMenuItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would never be invoked for this fragment.
        setHasOptionsMenu(true);
        // The application context carries the theme, forum and preference managers that every
        // other method here relies on.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // The layout is picked once per view creation, so a theme change only shows after the view
        // is created again.
        if (appContext.themeManager.isDarkTheme()) {
            // Inflated with a null root, so any layout parameters in the root element are not
            // applied against the container.
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu supplies both a refresh item and a search item; only search is shown or hidden
        // here.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is offered only when the session allows guest search or the user is signed
            // in, and only while hosted by MainActivity. Every other case hides the item.
            if (account.isGuestSearchAllowed() || account.isSignedIn()) {
                if (getActivity() instanceof MainActivity) {
                    searchMenuItem.setVisible(true);
                    // The action view from the menu is cast to the androidx SearchView, which
                    // setupSearchView then configures and wires to this fragment.
                    searchView = (SearchView) searchMenuItem.getActionView();
                    setupSearchView();

                    // white icons when the action bar color calls for white content
                    if (ColorUtils.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
                        // Both branches set the same two icons and differ only in tint: white when
                        // the contrast color of the action bar is white, grey600 otherwise.
                        refreshMenuItem.setIcon(R.drawable.refresh);
                        IconTintUtils.tintMenuItem(appContext, refreshMenuItem, R.color.white);
                        searchMenuItem.setIcon(R.drawable.magnify);
                        IconTintUtils.tintMenuItem(appContext, searchMenuItem, R.color.white);
                    } else {
                        refreshMenuItem.setIcon(R.drawable.refresh);
                        IconTintUtils.tintMenuItem(appContext, refreshMenuItem, R.color.grey600);
                        searchMenuItem.setIcon(R.drawable.magnify);
                        IconTintUtils.tintMenuItem(appContext, searchMenuItem, R.color.grey600);
                    }
                } else {
                    // The host is not MainActivity, so search is hidden even when the session
                    // would allow it.
                    searchMenuItem.setVisible(false);
                }
            } else {
                searchMenuItem.setVisible(false);
            }

        } catch (Exception ex) {
            // Any failure, including a session that is not set yet, is logged, and the menu keeps
            // the items as they were inflated.
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload. A new task starts here even if an earlier load
        // is still running.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_refresh) {
            // A load starts only when none has run yet or the last one has finished, so repeated
            // taps on refresh don't pile up loads.
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }

        }
        // The refresh item is not reported as consumed here; the return value comes from the
        // superclass for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes this fragment's menu items visible again whenever it resumes.
        setMenuVisibility(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments bundle must be present. Bundle.getLong returns 0 when the key is missing.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        // The session has to be set before the load starts, because LoadAccountTask and the cards
        // read it.
        this.account = appContext.forumManager.getSession(moduleId);

        // Both cards are found through the activity's view tree rather than this fragment's view,
        // and are hidden until onPostExecute fills them.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // First load for this screen; refresh and sign-in results repeat it later.
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search screen is started from the application context with the module id and the raw
        // query text.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapses the expanded search field so that it closes once the search screen has been
        // launched.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        // Returning true marks the query as handled, so SearchView does not also run its own
        // default submit action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to SearchView's default handling; nothing is
        // filtered live.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView clear and collapse itself as it does by default.
        return false;
    }

    /**
     * Loads the config and user off the UI thread, then rebuilds both cards on the UI thread.
     */
    public class LoadAccountTask extends BackgroundTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            // The progress bar shows before the background work begins and is faded out in
            // onPostExecute.
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // The config is fetched only when the session lacks one, so later reloads skip
                // this call.
                if (account.forumConfig == null) {
                    appContext.forumManager.loadForumConfig(moduleId);
                }

                // The user is loaded only when missing. If the forum manager is not logged in, it
                // first signs in with the stored user name and password for this session.
                if (account.user == null) {
                    if (!appContext.forumManager.isLoggedIn()) {
                        String userName = appContext.preferenceManager.getForumUserName(account);
                        String password = appContext.preferenceManager.getForumPassword(account);
                        appContext.forumManager.signIn(userName, password);
                    }
                    appContext.forumManager.loadUser(moduleId);
                }
                return true;
            } catch (Exception ex) {
                LogUtils.logException(ex);
                return false;
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPostExecute(Boolean result) {
            // Stops when the fragment is no longer attached, because getString and getActivity
            // below need an attached fragment.
            if (!ForumAccountFragment.this.isAdded()) {
                return;
            }

            // GET ACCOUNT CARD
            AccountListCard accountCard = new AccountListCard(appContext);
            // init builds the header and rows from the session as it stands now, whether or not
            // the background work succeeded.
            accountCard.init();
            // The first load sets the card; later loads replace it, so the view always shows the
            // latest session state.
            if (ForumAccountFragment.this.accountCard.getCard() == null) {
                ForumAccountFragment.this.accountCard.setCard(accountCard);
            } else {
                ForumAccountFragment.this.accountCard.replaceCard(accountCard);
            }
            // The card is shown only here, after it has content, even though it was hidden in
            // onActivityCreated.
            ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

            // GET FORUM CARD
            ForumListCard forumCard = new ForumListCard(appContext);
            forumCard.init();
            if (ForumAccountFragment.this.forumCard.getCard() == null) {
                ForumAccountFragment.this.forumCard.setCard(forumCard);
            } else {
                ForumAccountFragment.this.forumCard.replaceCard(forumCard);
            }
            ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);

            // The menu was first built before this load ended: build it again so that search
            // follows the loaded config and user.
            getActivity().invalidateOptionsMenu();

            // The progress bar is hidden by a fade animation rather than at once.
            fadeOutProgress();
        }
    }

    /**
     * Signs out of the forum and resets the forum manager's session off the UI thread; nothing
     * updates the screen afterwards.
     */
    public class SignOutTask extends BackgroundTask<Void, Void, Void> {
        public boolean result;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            // Keeps the sign-out return value; resetSession runs on the next line whatever that
            // value is.
            result = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.resetSession();
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // Only checks that the fragment is still attached; no view work follows.
                if (!ForumAccountFragment.this.isAdded()) {
                    return;
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Lists the account actions, choosing which rows to show from the session's sign-in state and
     * its feature flags.
     */
    public class AccountListCard extends CardWithList {
        public List<CardWithList.ListObject> items;

        public AccountListCard(Context context) {
            super(context);
        }

        @Override
        public CardHeader initCardHeader() {
            AccountHeader header = new AccountHeader(getContext());

            // A signed-in user with a non-empty name gets that name and avatar in the header.
            // Otherwise the generic account title is used and avatarUrl stays null, so the default
            // avatar shows.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.setTitle(account.user.userName);
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }

            return header;
        }

        @Override
        public int getChildLayoutId() {
            // Picks the same dark or light row layout that ForumListCard uses.
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            // The list is rebuilt on every init, so each load starts from the session's current
            // flags.
            items = new ArrayList<>();

            // The order of these checks is the display order. For example, signed out with sign-up
            // enabled gives Sign in then Sign up, while signed in with messages and conversations
            // enabled gives Messages, Conversations, Profile, Sign out.
            if (!account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.sign_in);
                item.key = "SIGNIN";
                item.iconRes = R.drawable.account_outline;
                items.add(item);
            }

            if (!account.isSignedIn() && account.isSignUpEnabled()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.sign_up);
                item.key = "SIGNUP";
                item.iconRes = R.drawable.account_outline;
                items.add(item);
            }

            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.messages);
                item.key = "MESSAGE";
                item.iconRes = R.drawable.message_text_outline;
                items.add(item);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.conversations);
                item.key = "CONVERSATION";
                item.iconRes = R.drawable.message_text_outline;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.profile);
                item.key = "PROFILE";
                item.iconRes = R.drawable.account_outline;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.sign_out);
                item.key = "SIGNOUT";
                item.iconRes = R.drawable.logout_variant;
                items.add(item);
            }

            return items;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject object, View convertView, ViewGroup parent) {
            // TextView
            TextView rowLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView rowValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            // The cast holds because initChildren adds only AccountListItem objects to this card.
            AccountListItem item = (AccountListItem) object;
            rowLabel.setText(item.title);
            // subtitle is never assigned in this class, so the value column stays empty.
            rowValue.setText(item.subtitle);
            icon.setImageResource(item.iconRes);
            // The icon is tinted with the value text color so that it follows the themed row text.
            icon.setColorFilter(rowValue.getCurrentTextColor());
            return convertView;
        }

        @Override
        public void initCard() {

        }

        /**
         * Header that shows the avatar and title in a layout shared with ForumListHeader.
         */
        public class AccountHeader extends CardHeader {
            /**
             * Set by initCardHeader only for a signed-in user; when it is empty, a default avatar
             * drawable is shown instead.
             */
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView drawee = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (drawee != null) {

                        try {
                            // No avatar URL means a built-in default avatar that matches the dark
                            // or light theme; otherwise the URL is parsed and loaded through
                            // Fresco.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.themeManager.isDarkTheme()) {
                                    ImageRequest imageRequest = ImageRequestBuilder
                                            .newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                            .build();
                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(imageRequest)
                                            .setAutoPlayAnimations(false)
                                            .setOldController(drawee.getController())
                                            .build();
                                    drawee.setController(controller);
                                } else {
                                    ImageRequest imageRequest = ImageRequestBuilder
                                            .newBuilderWithResourceId(R.drawable.default_avatar_light)
                                            .build();
                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(imageRequest)
                                            .setAutoPlayAnimations(false)
                                            .setOldController(drawee.getController())
                                            .build();
                                    drawee.setController(controller);
                                }
                            } else {
                                ImageRequest imageRequest = ImageRequestBuilder
                                        .newBuilderWithSource(Uri.parse(avatarUrl))
                                        .build();
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(imageRequest)
                                        .setAutoPlayAnimations(false)
                                        .setOldController(drawee.getController())
                                        .build();
                                drawee.setController(controller);
                            }
                        } catch (Exception ex) {
                            // An image failure is only logged; the title below is still set.
                            LogUtils.logException(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle holds the text passed to setTitle in initCardHeader.
                        title.setText(mTitle);

                        // The title color follows the theme, not the layout.
                        if (appContext.themeManager.isDarkTheme()) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }

        }

        /**
         * Account row. Its key decides which screen a tap opens.
         */
        public class AccountListItem extends CardWithList.DefaultListObject {

            public String title;
            public String subtitle;
            public int iconRes;
            public String key;

            public AccountListItem(Card parentCard) {
                super(parentCard);
                // The listener is attached in the constructor, so every row created by
                // initChildren responds to taps.
                attachListener();

            }

            public final void attachListener() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int position, CardWithList.ListObject object) {
                        AccountListItem item = (AccountListItem) object;
                        // Branches run by key string. A key that matches no branch does nothing.
                        if (item.key.equals("MESSAGE")) {
                            // MESSAGE
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("CONVERSATION")) {
                            // CONVERSATION
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("SETTINGS")) {
                            // SETTINGS
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            // PEOPLE
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PROFILE")) {
                            // PROFILE
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.key.equals("SIGNIN")) {
                            // SIGN IN
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the hosting activity with request code 3, so the
                            // result is delivered to that activity.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.key.equals("SIGNUP")) {
                            // SIGN UP
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the hosting activity with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.key.equals("SIGNOUT")) {
                            // SIGNOUT
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // clean local account
                                            account.user = null;
                                            // The stored credentials are cleared together with the
                                            // user, so a later LoadAccountTask has no saved name
                                            // and password to sign in with.
                                            appContext.preferenceManager.setForumUserName(account, null);
                                            appContext.preferenceManager.setForumPassword(account, null);

                                            // The sign-out task runs in the background; the steps
                                            // that follow do not wait for it to finish.
                                            new SignOutTask().execute();

                                            // Outside MainActivity the screen reloads itself instead.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).showModule(true, false, moduleId);
                                            } else {
                                                // Outside MainActivity, a fresh load redraws both
                                                // cards from the cleared session.
                                                loadTask = new LoadAccountTask();
                                                loadTask.execute();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }

                });
            }
        }
    }

    /**
     * Lists forum-wide tools whose rows depend only on the session's feature flags, not on
     * sign-in.
     */
    public class ForumListCard extends CardWithList {
        public List<CardWithList.ListObject> items;

        public ForumListCard(Context context) {
            super(context);
        }

        @Override
        public CardHeader initCardHeader() {
            // The header always shows the fixed forum title.
            ForumListHeader header = new ForumListHeader(getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();

            // For example, people enabled and statistics disabled gives a single People row; with
            // both disabled the card has no rows.
            if (account.isPeopleEnabled()) {
                // PEOPLE
                ForumListItem item = new ForumListItem(this);
                item.title = getString(R.string.people);
                item.key = "PEOPLE";
                item.iconRes = R.drawable.account_outline;
                items.add(item);
            }

            if (account.isStatisticsEnabled()) {
                // STATISTICS
                ForumListItem item = new ForumListItem(this);
                item.title = getString(R.string.statistics);
                item.key = "STATISTICS";
                item.iconRes = R.drawable.label_variant_outline;
                items.add(item);
            }
            return items;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject object, View convertView, ViewGroup parent) {
            // TextView
            TextView rowLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView rowValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            // The cast holds because initChildren adds only ForumListItem objects to this card.
            ForumListItem item = (ForumListItem) object;
            rowLabel.setText(item.title);
            rowValue.setText(item.subtitle);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(rowValue.getCurrentTextColor());
            return convertView;
        }

        @Override
        public void initCard() {

        }

        /**
         * Header with the same layout as AccountHeader. With an empty avatarUrl, the icon view is
         * hidden.
         */
        public class ForumListHeader extends CardHeader {
            public String avatarUrl;

            public ForumListHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView drawee = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (drawee != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            // Hidden rather than showing a default image, unlike AccountHeader.
                            drawee.setVisibility(View.GONE);
                        } else {
                            try {
                                ImageRequest imageRequest = ImageRequestBuilder
                                        .newBuilderWithSource(Uri.parse(avatarUrl))
                                        .build();
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(imageRequest)
                                        .setAutoPlayAnimations(false)
                                        .setOldController(drawee.getController())
                                        .build();
                                drawee.setController(controller);
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);

                        if (appContext.themeManager.isDarkTheme()) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }

        }

        /**
         * Forum tool row. Its key picks the activity a tap opens.
         */
        public class ForumListItem extends CardWithList.DefaultListObject {

            public String title;
            public String subtitle;
            public int iconRes;
            public String key;

            public ForumListItem(Card parentCard) {
                super(parentCard);
                attachListener();

            }

            public final void attachListener() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int position, CardWithList.ListObject object) {
                        ForumListItem item = (ForumListItem) object;
                        // Only the STATISTICS and PEOPLE keys open anything; any other key is
                        // ignored.
                        if (item.key.equals("STATISTICS")) {
                            // STATISTICS
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            // PEOPLE
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }

                });
            }
        }
    }

    /**
     * Configures the menu's SearchView. It must run after searchView has been taken from the menu
     * item.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            // The search field starts collapsed to its icon until the user taps it.
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            // Searchable info comes from the host activity's component. If the search service is
            // unavailable, that step is skipped.
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }

            // This fragment receives both the submit and close events.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * A missing view or progress bar raises an exception, which is logged instead of being thrown.
     */
    public final void showProgress() {
        try {
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Sets the progress bar to GONE when the fade ends, because a view animation alone does not
     * change visibility and the bar would reappear.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }
    }

    public final void fadeOutProgress() {
        try {
            // The fade is skipped when the fragment's view is gone, for example after a load
            // finishes once the view has been destroyed.
            if (getView() != null) {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                // Visibility is changed only when the animation ends, so the bar fades out before
                // it disappears.
                anim.setAnimationListener(new ProgressHideListener(progressBar));
                progressBar.startAnimation(anim);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

}
