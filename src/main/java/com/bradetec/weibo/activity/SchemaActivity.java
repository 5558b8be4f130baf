/*
 * Routes an incoming deep-link URI to the screen it names and then closes itself, so it never
 * stays on screen. The URI's parts are logged first, then the scheme picks the branch. The .at
 * scheme reads a numeric id from the query and opens the user or shop page chosen by the host. The
 * .tag scheme takes the tag id from the host and the tag name from the query, and the .url scheme
 * passes the query to the handler's browser. Any other scheme or host opens nothing.
 */
package com.bradetec.weibo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.kingmo.helper.ActivityStartHelper;

import java.util.List;

public class SchemaActivity extends BaseActivity {
    private static String TAG = SchemaActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传递来的 URI
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            printToLog(uri);
            if (uri.getScheme() != null && uri.getScheme().equals("com.bradetec.weibo.at")) {
                Bundle bundle = new Bundle();
                try {
                    // Each host is compared with the string form of an AT_TYPE_ constant. The id
                    // is the whole query string, so a query of 42 gives id 42, while a missing or
                    // non-numeric query throws NumberFormatException, is printed, and no screen
                    // opens.
                    if (uri.getHost() != null && uri.getHost().equals(String.valueOf(WeiboConstants.AT_TYPE_MEMBER))) {
                        // 跳转到用户首页
                        bundle.putInt("memberId", Integer.valueOf(uri.getQuery()));
                        ActivityStartHelper.startActivity(this, UserActivity.class, bundle, null);
                    } else if (uri.getHost() != null && uri.getHost().equals(String.valueOf(WeiboConstants.AT_TYPE_MANAGER))) {
                        // Manager links open the same user screen as member links and differ only
                        // in the bundle key managerId.
                        bundle.putInt("managerId", Integer.valueOf(uri.getQuery()));
                        ActivityStartHelper.startActivity(this, UserActivity.class, bundle, null);
                    } else if (uri.getHost() != null && uri.getHost().equals(String.valueOf(WeiboConstants.AT_TYPE_SHOP))) {
                        // 跳转到品牌店首页
                        bundle.putInt("shopId", Integer.valueOf(uri.getQuery()));
                        ActivityStartHelper.startActivity(this, ShopDetailsActivity.class, bundle, null);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (uri.getScheme() != null && uri.getScheme().equals("com.bradetec.weibo.tag")) {
                // 点击tag标签 跳转
                try {
                    Bundle bundle = new Bundle();
                    // For a tag URI whose host is 12 and whose query is shoes, tagId is 12 and
                    // tagName is shoes; a non-numeric host opens nothing.
                    bundle.putInt("tagId", Integer.valueOf(uri.getHost()));
                    bundle.putString("tagName", uri.getQuery());
                    ActivityStartHelper.startActivity(this, TagMessageActivity.class, bundle, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (uri.getScheme() != null && uri.getScheme().equals("com.bradetec.weibo.url")) {
                String url;
                try {
                    // A URI without a query makes this line throw; the broad catch prints it and
                    // the activity still finishes below.
                    url = uri.getQuery().toString();
                    WeiboInitHelper.getInstance(this).getWeiboHandler().openBrowser(this, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 退出Activity
        finish();
    }

    /**
     * Writes the URI's full text, scheme, host, path and query as one multi-line debug entry; path
     * segments a and b print as /a/b, and a missing query prints as ?null.
     */
    private void printToLog(Uri uri) {
        StringBuffer sb = new StringBuffer();
        sb.append("url: " + uri.toString());
        sb.append("\nscheme: " + uri.getScheme());
        sb.append("\nhost: " + uri.getHost());
        sb.append("\npath: ");
        List<String> pathSegments = uri.getPathSegments();
        for (int i = 0; pathSegments != null && i < pathSegments.size(); i++) {
            sb.append("/" + pathSegments.get(i));
        }
        sb.append("\nquery: ?" + uri.getQuery());
        Log.d(TAG, sb.toString());
    }
}
