package app.core.data.model;

/** The features a forum enables, as its site reports them. */
public class ForumConfig {

    /**
     * All false until set, so a new ForumConfig enables nothing.
     */
    public boolean guestSearchAllowed;
    public boolean signUpEnabled;
    public boolean messageEnabled;
    public boolean conversationEnabled;
    public boolean peopleEnabled;
    public boolean statisticsEnabled;
}
