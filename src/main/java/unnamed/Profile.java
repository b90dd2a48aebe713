/*
 * The user's first and last name and the path of their avatar.
 */
package unnamed;

public class Profile {
    public String firstName;
    public String lastName;
    public String avatarPath;
}
