/*
 * Checks where the links inside a post's text lead: a #tag# link to that tag's posts, an @ mention
 * to the user page, and a web address through SchemaActivity to the app's browser page. span finds
 * the MyURLSpan whose covered text contains a given string. follow clicks that span and resolves
 * the started intent with WeiboRun.next, which builds the activity the manifest picks for an
 * intent that has no component. Each test opens the feed as member 5001 against its own server on
 * the weibo seed.
 */
package com.bradetec.kingmo.weibo;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.weibo.R;
import com.bradetec.weibo.activity.SchemaActivity;
import com.bradetec.weibo.activity.TagMessageActivity;
import com.bradetec.weibo.activity.UserActivity;
import com.bradetec.weibo.view.weiboview.textspan.MyURLSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The links inside a post's text (#tag#, @person) go through weibo SchemaActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LinkTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = WeiboRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The link of the post's text whose covered text contains the given text. */
    private MyURLSpan span(TextView content, String linkText) {
        // The cast fails with ClassCastException if the content was set as a plain String, because
        // String does not implement Spanned.
        Spanned text = (Spanned) content.getText();
        for (MyURLSpan span : text.getSpans(0, text.length(), MyURLSpan.class)) {
            // Matching by contains lets a caller pass "@阿杰" or part of a tag; the first span in
            // getSpans order that covers the text wins.
            String covered = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            if (covered.contains(linkText)) {
                return span;
            }
        }
        // Fails the test and shows the whole text when no link covers the given text.
        throw new AssertionError("no link on " + linkText + " in " + text);
    }

    /** Clicks the link and follows it the way the system does (the weibo schemes open SchemaActivity). */
    private Activity follow(Activity from, TextView content, String linkText) {
        // Calling onClick on the span directly skips touch handling on the TextView.
        span(content, linkText).onClick(content);
        return WeiboRun.next(from);
    }

    @Test
    public void tagLinkOpensThePostsOfTheTag() {
        Activity feed = WeiboRun.openFeed(Ui.main());
        TextView content = (TextView) WeiboRun.row(feed, "周末商场好热闹").findViewById(R.id.txtContent);
        Activity tag = follow(feed, content, "周末去哪儿");
        assertEquals(TagMessageActivity.class, tag.getClass());
        assertNotNull(WeiboRun.row(tag, "周末商场好热闹"));
        // A post without the tag must not appear, which shows the tag page filters the posts
        // instead of showing the whole feed.
        assertNull(WeiboRun.row(tag, "新品拿铁上市"));
    }

    @Test
    public void mentionOpensTheUserAndAWebAddressOpensTheBrowser() {
        Activity feed = WeiboRun.openFeed(Ui.main());
        TextView content = (TextView) WeiboRun.row(feed, "新品拿铁上市").findViewById(R.id.txtContent);
        Activity user = follow(feed, content, "@阿杰");
        assertEquals(UserActivity.class, user.getClass());
        assertEquals("阿杰", ((TextView) user.findViewById(R.id.tv_name)).getText().toString());

        // a web address: SchemaActivity hands it to the app's in-app browser page
        TextView mine = (TextView) WeiboRun.row(feed, "今天买到了心仪的衣服").findViewById(R.id.txtContent);
        span(mine, "https://m.mall.example/act/8").onClick(mine);
        // This link is not followed through WeiboRun.next. Its intent is taken and its scheme
        // checked, then SchemaActivity is built by hand so that its own started intent can be
        // read.
        Intent link = shadowOf(feed).getNextStartedActivity();
        assertEquals("com.bradetec.weibo.url", link.getData().getScheme());
        Activity schema = Robolectric.buildActivity(SchemaActivity.class, link).setup().get();
        Intent web = shadowOf(schema).getNextStartedActivity();
        assertEquals("com.bradetec.kingmo.activity.FragmentNestActivity", web.getComponent().getClassName());
        BrowserParamterInfo info = (BrowserParamterInfo) web.getSerializableExtra("browser_info");
        assertEquals("https://m.mall.example/act/8", info.getUrl());
    }
}
