// Stands in for the Facebook SDK's user profile.
package com.facebook;

public class Profile {
    private final String name;

    public Profile(String name) { this.name = name; }

    public String getName() { return name; }

    /** The signed-in user's profile: none, in this stand-in. */
    public static Profile getCurrentProfile() { return null; }
}
