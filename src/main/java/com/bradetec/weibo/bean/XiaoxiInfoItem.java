/*
 * One private-message notification: an id, an infoType code and the related message, comment or
 * praise payloads in separate fields. id and infoType are primitive ints, so they read as 0 when
 * absent from the data.
 */
package com.bradetec.weibo.bean;

/**
 * 私信（@我的、评论、赞、回复、转发）
 */
public class XiaoxiInfoItem {

    private int id;

    /**
     * 私信类型 1@的消息;2评论;3赞;4回复;5转发
     */
    private int infoType;

    private MsgInfoResult msgInfo;

    private CommentInfoResult commentInfo;

    private PraiseInfoResult praiseInfo;

    public int getId() {
        return id;
    }

    public int getInfoType() {
        return infoType;
    }

    public MsgInfoResult getMsgInfo() {
        return msgInfo;
    }

    public CommentInfoResult getCommentInfo() {
        return commentInfo;
    }

    public PraiseInfoResult getPraiseInfo() {
        return praiseInfo;
    }
}
