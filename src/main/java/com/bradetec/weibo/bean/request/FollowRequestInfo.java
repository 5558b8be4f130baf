/*
 * Request body for following a target, or for checking whether one already follows it. The sender
 * is given by memberId and managerId, the target by followMemberId and followManagerId. The fields
 * can be set but not read here.
 */
package com.bradetec.weibo.bean.request;

/**
 * 关注请求，也用于检查是否已关注
 */
public class FollowRequestInfo {

    private Integer memberId;

    private Integer managerId;

    private Integer followMemberId;

    private Integer followManagerId;

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setManagerId(Integer managerId) {
        this.managerId = managerId;
    }

    public void setFollowMemberId(Integer followMemberId) {
        this.followMemberId = followMemberId;
    }

    public void setFollowManagerId(Integer followManagerId) {
        this.followManagerId = followManagerId;
    }
}
