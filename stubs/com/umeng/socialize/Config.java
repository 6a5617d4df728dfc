// Stand-in for Umeng's social share SDK, which cannot be had here: its share settings.
package com.umeng.socialize;

public class Config {
    /** The kind of caller that shares, such as "u3d" for a Unity game. */
    public static String shareType;
}
