/*
 * Base for records that identify one user, who is either an individual member or a merchant
 * manager. `userType` tells which of the two info fields applies, with 1 for an individual and 2
 * for a merchant.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

/**
 * 用户信息简单信息
 */
public class UserBaseResult implements Serializable {

    private static final long serialVersionUID = 917912782890688176L;

    /**
     * 用户类型 1-个人/2-商家
     */
    private Integer userType;

    /**
     * 个人信息
     */
    private MemberInfoSimple memberInfo;

    /**
     * 商家信息
     */
    private ManagerInfoSimple managerInfo;

    public UserBaseResult() {
    }

    /**
     * Derives the type from the infos. A non-null member gives 1. Otherwise a non-null manager
     * gives 2. When both are null the type stays null, and when both are set the member wins with
     * 1.
     */
    public UserBaseResult(MemberInfoSimple memberInfo, ManagerInfoSimple managerInfo) {
        this.memberInfo = memberInfo;
        this.managerInfo = managerInfo;
        if(memberInfo != null) {
            this.userType = 1;
        } else if(managerInfo != null) {
            this.userType = 2;
        }
    }

    /**
     * Takes the type as given, without checking it against the infos.
     */
    public UserBaseResult(Integer userType, MemberInfoSimple memberInfo, ManagerInfoSimple managerInfo) {
        this.userType = userType;
        this.memberInfo = memberInfo;
        this.managerInfo = managerInfo;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public MemberInfoSimple getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfoSimple memberInfo) {
        this.memberInfo = memberInfo;
    }

    public ManagerInfoSimple getManagerInfo() {
        return managerInfo;
    }

    public void setManagerInfo(ManagerInfoSimple managerInfo) {
        this.managerInfo = managerInfo;
    }
}
