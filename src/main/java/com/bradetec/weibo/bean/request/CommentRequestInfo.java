/*
 * Write-only request body for commenting on a message or replying to a comment. It carries the
 * author's member and manager ids, the message id, an optional replied-to comment id, the text and
 * the mentioned users.
 */
package com.bradetec.weibo.bean.request;

import com.bradetec.weibo.bean.AtItem;

import java.util.List;

/**
 * 评论（或回复评论）请求
 */
public class CommentRequestInfo {

    /**
     * Every field is boxed or a list, so any field left unset stays null in the request.
     */
    private Integer memberId;

    private Integer managerId;

    private Integer msgId;

    private Integer replyCommentId;

    private String commentContent;

    private List<AtItem> atList;

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setManagerId(Integer managerId) {
        this.managerId = managerId;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public void setReplyCommentId(Integer replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setAtList(List<AtItem> atList) {
        this.atList = atList;
    }
}
