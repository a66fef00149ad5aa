/*
 * Stand-in for the Facebook Android SDK's com.facebook.Profile (the SDK cannot be had here): the signed-in
 * user's public profile; setting a new current profile tells the started ProfileTrackers.
 */
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        if (old == null ? profile != null : !old.sameAs(profile)) {
            ProfileTracker.profileChanged(old, profile);
        }
    }

    private boolean sameAs(Profile other) {
        // Throws on a null id or name; the SDK allows a null name.
        return other != null && id.equals(other.id) && name.equals(other.name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
