/*
 * Plain fields for a forum user, filled by ForumManager.loadUser.
 */
package app.core.data.model;

public class ForumUser {

    public String userId;
    public String userName;
    public String avatarUrl;
}
