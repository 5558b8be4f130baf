/*
 * Each public method here performs one call to the weibo or IM backend and hands the result to the
 * caller's callback rather than returning it. POST methods fill a request bean, serialize it to
 * JSON with Gson and pass it to a new HttpPostOrPutHelper; most of them first copy the current
 * user's member and manager ids from WeiboUserHelper at call time. GET methods format the id into
 * the URL path and pass it to HttpGetCacheHelper.loadFromHttpFirst, which is built from the
 * Context. The class holds no state, so calls can be made in any order and every call creates its
 * own helpers.
 */
package com.bradetec.weibo.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.MsgVisitedRequestInfo;
import com.bradetec.weibo.bean.request.FollowRequestInfo;
import com.bradetec.weibo.bean.request.PraiseRequestInfo;
import com.bradetec.weibo.bean.request.UnfollowRequestInfo;
import com.bradetec.weibo.helper.http.HttpGetCacheCallback;
import com.bradetec.weibo.helper.http.HttpGetCacheHelper;
import com.bradetec.weibo.helper.http.HttpPostOrPutCallback;
import com.bradetec.weibo.helper.http.HttpPostOrPutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * API
 */
public class APIWeiboRequestHelper {

    public APIWeiboRequestHelper() {

    }

    /**
     * Posts a praise of message weiboMsgId for the current user; both the member id and the
     * manager id are read from WeiboUserHelper, so the payload carries whichever of the two the
     * handler supplies.
     */
    public void praise(Context c,
                       int weiboMsgId,
                       HttpPostOrPutCallback httpPostOrPutCallback) {

        String url = String.format("https://api.mall.example/mall/api/v1/weibo/praise");
        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();

        PraiseRequestInfo requestInfo = new PraiseRequestInfo();
        requestInfo.setMsgId(weiboMsgId);
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(c);
        requestInfo.setMemberId(weiboUserHelper.getMemberId());
        requestInfo.setManagerId(weiboUserHelper.getManagerId());

        String jsonString = new Gson().toJson(requestInfo);

        httpPostOrPutHelper.httpPOST(url, jsonString, httpPostOrPutCallback);
    }

    /**
     * Builds the same PraiseRequestInfo payload as praise and differs only in the endpoint, so a
     * change to the praise payload has to be made in both methods.
     */
    public void unpraise(Context c,
                         int weiboMsgId,
                         HttpPostOrPutCallback httpPostOrPutCallback) {

        String url = String.format("https://api.mall.example/mall/api/v1/weibo/unpraise");
        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();

        PraiseRequestInfo requestInfo = new PraiseRequestInfo();
        requestInfo.setMsgId(weiboMsgId);
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(c);
        requestInfo.setMemberId(weiboUserHelper.getMemberId());
        requestInfo.setManagerId(weiboUserHelper.getManagerId());

        String jsonString = new Gson().toJson(requestInfo);

        httpPostOrPutHelper.httpPOST(url, jsonString, httpPostOrPutCallback);
    }

    /**
     * Reports a batch of messages as visited by sending only their ids; no user ids are added to
     * this payload.
     */
    public void msgVisit(List<MsgInfoResult> listData,
                         HttpPostOrPutCallback httpPostOrPutCallback) {

        String url = String.format("https://api.mall.example/mall/api/v1/weibo/msg/visit");
        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();

        MsgVisitedRequestInfo visitedRequestInfo = new MsgVisitedRequestInfo();
        List<Integer> idList = new ArrayList<>();

        // A null list sends an empty idList rather than skipping the request; null entries and
        // entries whose id is null are dropped, so [5, null, (id null), 9] sends [5, 9].
        if(listData != null) {
            for(MsgInfoResult msgInfoResult : listData) {
                if(msgInfoResult != null && msgInfoResult.getId() != null) {
                    idList.add(msgInfoResult.getId());
                }
            }
        }
        visitedRequestInfo.setIdList(idList);

        String jsonString = new Gson().toJson(visitedRequestInfo);

        httpPostOrPutHelper.httpPOST(url, jsonString, httpPostOrPutCallback);
    }

    /**
     * The id is turned into a string before it reaches %1$s, so memberId 42 requests the path
     * ending in weibo/member/42.
     */
    public void getMemberInfo(Context c,
                               int memberId,
                               HttpGetCacheCallback<String> httpGetCacheCallback) {

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(c);

        httpGetCacheHelper.loadFromHttpFirst(String.format("https://api.mall.example/mall/api/v1/weibo/member/%1$s", "" + memberId), httpGetCacheCallback);
    }

    /**
     * Asks for a member's IM username; the id sits in the middle of the path, just before the
     * trailing /username segment.
     */
    public void getMemberChatInfo(Context c,
                              int memberId,
                              HttpGetCacheCallback<String> httpGetCacheCallback) {

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(c);

        httpGetCacheHelper.loadFromHttpFirst(String.format("https://api.mall.example/mall/api/v1/im/member/%1$s/username", "" + memberId), httpGetCacheCallback);
    }

    /**
     * Same as getMemberChatInfo, but it uses the shop branch of the IM path and is keyed by the
     * manager id.
     */
    public void getManagerChatInfo(Context c,
                                   int managerId,
                              HttpGetCacheCallback<String> httpGetCacheCallback) {

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(c);

        httpGetCacheHelper.loadFromHttpFirst(String.format("https://api.mall.example/mall/api/v1/im/shop/%1$s/username", "" + managerId), httpGetCacheCallback);
    }

    /**
     * Manager counterpart of getMemberInfo; managerId 3 requests the path ending in
     * weibo/manager/3.
     */
    public void getManagerInfo(Context c,
                           int managerId,
                           HttpGetCacheCallback<String> httpGetCacheCallback) {

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(c);

        httpGetCacheHelper.loadFromHttpFirst(String.format("https://api.mall.example/mall/api/v1/weibo/manager/%1$s", "" + managerId), httpGetCacheCallback);
    }

    /**
     * The targets are Integer, so the caller can leave either the member target or the manager
     * target null and follow only the other one; the current user's own ids are always filled in
     * from WeiboUserHelper.
     */
    public void follow(Context c,
                       Integer followMemberId,
                       Integer followManagerId,
                          HttpPostOrPutCallback<String> httpPostOrPutCallback) {

        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();

        FollowRequestInfo followRequestInfo = new FollowRequestInfo();
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(c);
        followRequestInfo.setMemberId(weiboUserHelper.getMemberId());
        followRequestInfo.setManagerId(weiboUserHelper.getManagerId());
        followRequestInfo.setFollowMemberId(followMemberId);
        followRequestInfo.setFollowManagerId(followManagerId);

        String jsonString = new Gson().toJson(followRequestInfo);

        httpPostOrPutHelper.httpPOST("https://api.mall.example/mall/api/v1/weibo/follow", jsonString, httpPostOrPutCallback);
    }

    /**
     * Uses UnfollowRequestInfo, whose target fields are set through setUnfollowMemberId and
     * setUnfollowManagerId, so its JSON keys differ from those of the follow payload.
     */
    public void unfollow(Context c,
                         Integer unfollowMemberId,
                         Integer unfollowManagerId,
                       HttpPostOrPutCallback<String> httpPostOrPutCallback) {

        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();

        UnfollowRequestInfo unfollowRequestInfo = new UnfollowRequestInfo();
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(c);
        unfollowRequestInfo.setMemberId(weiboUserHelper.getMemberId());
        unfollowRequestInfo.setManagerId(weiboUserHelper.getManagerId());
        unfollowRequestInfo.setUnfollowMemberId(unfollowMemberId);
        unfollowRequestInfo.setUnfollowManagerId(unfollowManagerId);

        String jsonString = new Gson().toJson(unfollowRequestInfo);

        httpPostOrPutHelper.httpPOST("https://api.mall.example/mall/api/v1/weibo/unfollow", jsonString, httpPostOrPutCallback);
    }

    /**
     * Sends exactly the same FollowRequestInfo payload as follow, but to the follow/check
     * endpoint; the follow status comes back only through the callback.
     */
    public void checkFollow(Context c,
                       Integer followMemberId,
                       Integer followManagerId,
                          HttpPostOrPutCallback<String> httpPostOrPutCallback) {

        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();

        FollowRequestInfo followRequestInfo = new FollowRequestInfo();
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(c);
        followRequestInfo.setMemberId(weiboUserHelper.getMemberId());
        followRequestInfo.setManagerId(weiboUserHelper.getManagerId());
        followRequestInfo.setFollowMemberId(followMemberId);
        followRequestInfo.setFollowManagerId(followManagerId);

        String jsonString = new Gson().toJson(followRequestInfo);

        httpPostOrPutHelper.httpPOST("https://api.mall.example/mall/api/v1/weibo/follow/check", jsonString, httpPostOrPutCallback);
    }

    /**
     * Loads one message by id; msgId 7 requests the path ending in weibo/msg/7.
     */
    public void getMsgInfo(Context c,
            int msgId,
            HttpGetCacheCallback<String> httpGetCacheCallback) {

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(c);

        httpGetCacheHelper.loadFromHttpFirst(String.format("https://api.mall.example/mall/api/v1/weibo/msg/%1$s", "" + msgId), httpGetCacheCallback);
    }


    /**
     * The page is fixed at 0 and the page size at 100, so only the first page of at most 100
     * praises is ever asked for; msgId 7 gives the query msgId=7&page=0&pagesize=100.
     */
    public void getPraiseList(Context c,
                              int msgId,
                              HttpGetCacheCallback<String> httpGetCacheCallback) {

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(c);

        httpGetCacheHelper.loadFromHttpFirst(String.format(
                "https://api.mall.example/mall/api/v1/weibo/praise/list?msgId=%1$s&page=%2$s&pagesize=%3$s",
                "" + msgId,
                0,
                100)
                , httpGetCacheCallback);
    }


    /**
     * Unlike praise, this method serializes the bean exactly as the caller filled it and adds no
     * member or manager ids.
     */
    public void praiseCheck(PraiseRequestInfo requestInfo,
            HttpPostOrPutCallback<String> httpPostOrPutCallback) {

        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();

        String jsonString = new Gson().toJson(requestInfo);

        httpPostOrPutHelper.httpPOST("https://api.mall.example/mall/api/v1/weibo/praise/check", jsonString, httpPostOrPutCallback);
    }
}
