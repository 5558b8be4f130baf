/*
 * Request body naming the acting member or manager and a message id. It is shared by praise,
 * unpraise and praise-check calls, and its fields can only be set.
 */
package com.bradetec.weibo.bean.request;

/**
 * 点赞、取消赞、检查是否已赞的请求
 */
public class PraiseRequestInfo {

    private Integer memberId;

    private Integer managerId;

    private Integer msgId;

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setManagerId(Integer managerId) {
        this.managerId = managerId;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }
}
