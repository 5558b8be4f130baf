// Stand-in for ShareSDK's one-key share: the share sheet themes.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC, SKYBLUE
}
