/*
 * Callback through which a comment list reports which comment item was tapped.
 */
package com.bradetec.weibo.listener;

import com.bradetec.weibo.bean.CommentInfoResult;

public interface CommentListOnClickCallback {

    void onClickCommentItem( CommentInfoResult commentInfoResult);

}
