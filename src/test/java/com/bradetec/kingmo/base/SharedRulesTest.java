/*
 * Exercises the helpers every screen leans on, against the mall server started on the seed data
 * before each test and stopped after it. It checks that a JSON envelope is judged by its errorCode
 * and parses into APIResultInfo. It checks that loadFromHttpFirst answers from a stored copy when
 * the server errors, and reports failure when there is neither a copy nor a server. It also checks
 * that an ACache entry with a lifetime disappears after it, and that a user id changed outside
 * LoginHelper reads back as 0.
 */
package com.bradetec.kingmo.base;

import android.content.Context;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the shared helpers hold: the API envelope, the HTTP cache fallback, ACache expiry, the stored login. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    /**
     * The cache test builds its storage key from this exact string, so the request URL must match
     * it character for character.
     */
    private static final String MALLS = "https://mall.example/jingfeng/api/v1/mall/list";
    private MallServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = MallServer.startForApp("src/test/resources/seed");
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void envelopeParsesIntoApiResultInfoAndErrorCodesFail() {
        // errorCode 0 marks success; schema, host and contextPath are read back through
        // getApiHostInfo, as the host assertion shows.
        String ok = "{\"errorCode\":0,\"message\":\"\",\"schema\":\"http\",\"host\":\"h\",\"contextPath\":\"/c\","
                + "\"items\":[{\"id\":7,\"name\":\"A\"}]}";
        assertTrue(ErrorCodeHelper.checkSuccessOrError(context, ok, false));
        APIResultInfo<List<MallInfo>> info = new Gson().fromJson(ok, new TypeToken<APIResultInfo<List<MallInfo>>>() {
        }.getType());
        assertEquals(7, info.getItems().get(0).getId());
        assertEquals("h", info.getApiHostInfo().getHost());
        // A non-zero errorCode fails the check.
        assertFalse(ErrorCodeHelper.checkSuccessOrError(context, "{\"errorCode\":2,\"message\":\"x\"}", false));
        // A body that is not JSON also yields false rather than an exception.
        assertFalse(ErrorCodeHelper.checkSuccessOrError(context, "<html>not json", false));
    }

    /**
     * Each callback appends a tagged string (http:, cache: or failure), so a test can see which
     * path answered first. settle gives the asynchronous request time to call back before the list
     * is read.
     */
    private List<String> load(String url) {
        final List<String> got = new ArrayList<>();
        new HttpGetCacheHelper(context).loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                got.add("http:" + responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                got.add("failure");
            }

            @Override
            public void onCacheSuccess(String result) {
                got.add("cache:" + result);
            }
        });
        Ui.settle(1500);
        return got;
    }

    @Test
    public void serverErrorFallsBackToTheStoredAnswerAndNoNetworkFails() {
        String stored = "{\"errorCode\":0,\"message\":\"\",\"items\":[{\"id\":1}]}";
        // The key is the MD5 of the URL, then _FOREVER, then the current mall id; the test expects
        // the helper to look its lasting copy up under exactly this key.
        ACache.get(context).put(MD5.getMD5(MALLS) + "_FOREVER" + LibraryMallHelper.getMallId(context), stored);
        // With the malls data removed, the server answers the list request with an error, which
        // should send the helper to the stored copy.
        server.store().remove("malls");
        assertEquals("cache:" + stored, load(MALLS).get(0));
        server.stop();
        // The ?page=1 URL has no stored copy, and with the server stopped the first callback
        // expected is failure.
        assertEquals("failure", load(MALLS + "?page=1").get(0));
    }

    @Test
    public void aCacheEntryExpires() throws Exception {
        ACache cache = ACache.get(context);
        // A lifetime of 1 second; sleeping 1100 ms passes it by 100 ms.
        cache.put("k", "v", 1);
        assertEquals("v", cache.getAsString("k"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("k"));
    }

    @Test
    public void forgedStoredLoginIsCleared() {
        LoginHelper login = new LoginHelper(context);
        login.saveUserID(7001);
        assertEquals(7001, new LoginHelper(context).getUserID());
        // Writing userid straight into the userinfo preferences bypasses saveUserID; a fresh
        // LoginHelper is then expected to reject it and read 0 instead of 7002.
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putInt("userid", 7002).commit();
        assertEquals(0, new LoginHelper(context).getUserID());
    }
}
