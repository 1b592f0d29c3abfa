// Stands in for the Facebook SDK's user profile.
package com.facebook;

public class Profile {
    private final String name;

    public Profile(String name) { this.name = name; }

    public String getName() { return name; }
}
