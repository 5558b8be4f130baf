/*
 * Toggles the like state of one message when its like icon is tapped. After a login check, the
 * message's current praised flag chooses between an unpraise and a praise request. On success the
 * callback flips that flag and the icon's selected state, adjusts the stored count and broadcasts
 * the updated message through MsgHelper; on failure it only shows a short toast. The message
 * object and icon given to the constructor are changed in place.
 */
package com.bradetec.weibo.listener;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.helper.APIWeiboRequestHelper;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.ToastHelper;
import com.bradetec.weibo.helper.http.HttpPostOrPutCallback;

public class LikeClickListener implements View.OnClickListener{

    Context context;
    Integer likeCount;
    MsgInfoResult msgInfoResult;
    APIWeiboRequestHelper apiWeiboRequestHelper;
    ImageView likeImageView;

    public LikeClickListener(Context context, MsgInfoResult msgInfoResult, ImageView likeImageView){
        this.msgInfoResult = msgInfoResult;
        this.likeImageView = likeImageView;
        apiWeiboRequestHelper = new APIWeiboRequestHelper();
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // When the login check returns false the method stops, so no request is sent and the count
        // is not read.
        if(!WeiboInitHelper.getInstance(context).getWeiboHandler().checkLoginAndRedirect(context)){
            return;
        }
        // The count is read at click time into a field that both callbacks later use; a null count
        // is treated as 0.
        likeCount = msgInfoResult.getPraiseCount();
        if(likeCount == null){
            likeCount = 0;
        }
        // A null praised flag counts as not praised, so the tap sends a praise request.
        if(msgInfoResult.getPraised() != null && msgInfoResult.getPraised()){
            apiWeiboRequestHelper.unpraise(context, msgInfoResult.getId(), new HttpPostOrPutCallback() {
                @Override
                public void onHttpSuccess(ResponseInfo responseInfo) {
                    msgInfoResult.setPraised(false);
                    likeImageView.setSelected(false);
                    // Keeps the count from going below zero: 3 becomes 2, but 0 stays 0 while the
                    // flag and icon still flip.
                    if(likeCount >= 1) {
                        msgInfoResult.setPraiseCount(likeCount - 1);
                    }
                    new MsgHelper(context).sendBroadcastTimeUpdate(msgInfoResult);
                }

                @Override
                public void onHttpFailure(HttpException e, String s) {
                    ToastHelper.showToastShort(context, context.getString(R.string.fragment_guangchang_view_unpraise_fail));
                }
            });
        }
        else{
            apiWeiboRequestHelper.praise(context, msgInfoResult.getId(), new HttpPostOrPutCallback() {
                @Override
                public void onHttpSuccess(ResponseInfo responseInfo) {
                    msgInfoResult.setPraised(true);
                    likeImageView.setSelected(true);
                    // After the null check above, this is false only for a negative count, which
                    // is then left unchanged.
                    if(likeCount >= 0) {
                        msgInfoResult.setPraiseCount(likeCount + 1);
                    }

                    new MsgHelper(context).sendBroadcastTimeUpdate(msgInfoResult);
                }

                @Override
                public void onHttpFailure(HttpException e, String s) {
                    ToastHelper.showToastShort(context, context.getString(R.string.fragment_guangchang_view_praise_fail));
                }
            });
        }
    }
}
