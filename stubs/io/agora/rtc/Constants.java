// Stands in for Agora RTC's constants that the project uses.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    // Video profiles, named (and here numbered) by their frame height.
    public static final int VIDEO_PROFILE_120P = 120;
    public static final int VIDEO_PROFILE_180P = 180;
    public static final int VIDEO_PROFILE_240P = 240;
    public static final int VIDEO_PROFILE_360P = 360;
    public static final int VIDEO_PROFILE_480P = 480;
    public static final int VIDEO_PROFILE_720P = 720;
}
