/*
 * Follow record that extends the base user fields with the followed user's type, member or manager
 * info, and follow time. The base part describes one user and the `follow` fields describe the
 * user being followed. `ShowPeopelAdapter` reads the base part for its type 1 and the `follow`
 * part for its type 2.
 */
package com.bradetec.weibo.bean;

/**
 * 关注信息简单信息
 */
public class FollowInfoResult extends UserBaseResult {

    /**
     * Fixed serialization id, kept stable so stored or passed instances stay readable.
     */
    private static final long serialVersionUID = -5053384650178294585L;

    /**
     * 被关注用户的类型 1-个人/2-商家
     */
    private Integer followUserType;

    /**
     * 被关注用户的个人信息
     */
    private MemberInfoSimple followMemberInfo;

    /**
     * 被关注用户的商家信息
     */
    private ManagerInfoSimple followManagerInfo;

    /**
     * 关注时间
     */
    private Long followTime;


    /**
     * The base constructor sets `userType` from whichever of `memberInfo` or `managerInfo` is
     * non-null. `followUserType` is not derived here, so it stays null until `setFollowUserType`
     * is called.
     */
    public FollowInfoResult(MemberInfoSimple memberInfo, ManagerInfoSimple managerInfo, MemberInfoSimple followMemberInfo, ManagerInfoSimple followManagerInfo) {
        super(memberInfo,managerInfo);
        this.followMemberInfo = followMemberInfo;
        this.followManagerInfo = followManagerInfo;
    }

    public Integer getFollowUserType() {
        return followUserType;
    }

    public void setFollowUserType(Integer followUserType) {
        this.followUserType = followUserType;
    }

    public ManagerInfoSimple getFollowManagerInfo() {
        return followManagerInfo;
    }

    public void setFollowManagerInfo(ManagerInfoSimple followManagerInfo) {
        this.followManagerInfo = followManagerInfo;
    }

    public MemberInfoSimple getFollowMemberInfo() {
        return followMemberInfo;
    }

    public void setFollowMemberInfo(MemberInfoSimple followMemberInfo) {
        this.followMemberInfo = followMemberInfo;
    }

    public Long getFollowTime() {
        return followTime;
    }

    public void setFollowTime(Long followTime) {
        this.followTime = followTime;
    }

}
