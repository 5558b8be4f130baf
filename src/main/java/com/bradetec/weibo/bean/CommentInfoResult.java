/*
 * Holds one comment as read from an API result, extending UserBaseResult with comment-only fields.
 * It has no setters or constructor, so its fields are only filled when the object is deserialized.
 * The replied-to user may come as a member summary or a manager summary, with replyCommentUserType
 * giving which kind of user it was.
 */
package com.bradetec.weibo.bean;

import java.util.List;

/**
 * 评论信息
 */
public class CommentInfoResult extends UserBaseResult {

    /**
     * A fixed serial id keeps serialized copies readable after the class changes.
     */
    private static final long serialVersionUID = 4460925325541066389L;

    /**
     * Boxed types let absent fields stay null, so callers must null-check before unboxing.
     */
    private Integer id;

    /**
     * 评论内容
     */
    private String commentContent;

    /**
     * 评论时间
     */
    private Long commentTime;

    /**
     * 状态 -1-删除
     */
    private Integer status;

    /**
     * 被回复评论的用户类型 1-个人/2-商家
     */
    private Integer replyCommentUserType;

    /**
     * Summary of the replied-to user when that user is a member; the manager field below covers
     * the other kind.
     */
    private MemberInfoSimple replyCommentMemberInfo;

    private ManagerInfoSimple replyCommentManagerInfo;

    /**
     * 评论里的@信息
     */
    private List<AtInfoResult> atList;

    public Integer getId() {
        return id;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public Long getCommentTime() {
        return commentTime;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getReplyCommentUserType() {
        return replyCommentUserType;
    }

    public MemberInfoSimple getReplyCommentMemberInfo() {
        return replyCommentMemberInfo;
    }

    public ManagerInfoSimple getReplyCommentManagerInfo() {
        return replyCommentManagerInfo;
    }

    public List<AtInfoResult> getAtList() {
        return atList;
    }
}
