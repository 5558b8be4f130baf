/*
 * Builds and shows a OnekeyShare dialog from the given title, links, text, image and site fields,
 * using a theme chosen by a stored setting.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;

import cn.sharesdk.demo.CustomShareFieldsPage;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

public class ShareSDKHelper {

    public static void showShare(Context context, String title, String titleUrl, String url, String content, String imageUrl, String site, String siteUrl) {
        OnekeyShare oks = new OnekeyShare();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(content);
        oks.setUrl(url);
        // imageUrl是图片的网络路径
        oks.setImageUrl(imageUrl);
        // comment是我对这条分享的评论
        oks.setComment(content);
        // site是分享此内容的网站名称
        oks.setSite(site);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(siteUrl);

        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);

        // Only a stored value equal to the lower-cased SKYBLUE constant selects that theme. Any
        // other value, including the default "classic", gives CLASSIC.
        String theme = CustomShareFieldsPage.getString("theme", "classic");
        if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
            oks.setTheme(OnekeyShareTheme.SKYBLUE);
        } else {
            oks.setTheme(OnekeyShareTheme.CLASSIC);
        }
        oks.setDialogMode();

        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.show(context);

    }
}
