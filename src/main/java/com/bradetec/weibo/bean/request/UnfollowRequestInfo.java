/*
 * Request body for unfollowing, with setters only. It carries the acting member or manager ids and
 * the unfollowed member or manager ids, matching FollowRequestInfo but with unfollow-prefixed
 * target fields.
 */
package com.bradetec.weibo.bean.request;

/**
 * 取消关注请求
 */
public class UnfollowRequestInfo {

    private Integer memberId;

    private Integer managerId;

    private Integer unfollowMemberId;

    private Integer unfollowManagerId;

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setManagerId(Integer managerId) {
        this.managerId = managerId;
    }

    public void setUnfollowMemberId(Integer unfollowMemberId) {
        this.unfollowMemberId = unfollowMemberId;
    }

    public void setUnfollowManagerId(Integer unfollowManagerId) {
        this.unfollowManagerId = unfollowManagerId;
    }
}
