/*
 * Holds one forum module's loaded state, which ForumManager fills in: loadForumConfig sets the
 * config and loadUser sets the user. Every feature check reads false until a config is stored, and
 * signed-in means only that a user object is present.
 */
package app.core.data.model;

/** A forum module's state: its config and signed-in user, each null until loaded. */
public class ForumSession {

    /**
     * Key that ForumManager uses to find this session and that PreferenceManager appends to its
     * credential keys.
     */
    public long moduleId;
    public ForumConfig forumConfig;
    public ForumUser user;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        return forumConfig != null && forumConfig.guestSearchAllowed;
    }

    public boolean isSignUpEnabled() {
        return forumConfig != null && forumConfig.signUpEnabled;
    }

    public boolean isMessageEnabled() {
        return forumConfig != null && forumConfig.messageEnabled;
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && forumConfig.conversationEnabled;
    }

    public boolean isPeopleEnabled() {
        return forumConfig != null && forumConfig.peopleEnabled;
    }

    public boolean isStatisticsEnabled() {
        return forumConfig != null && forumConfig.statisticsEnabled;
    }
}
