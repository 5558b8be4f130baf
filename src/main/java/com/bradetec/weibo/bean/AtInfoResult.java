/*
 * Serializable record of one @ mention in a post. It holds the target type, which by its comment
 * is 1 for a user and 2 for a merchant, the matching member or manager info plus shop info, the
 * shown name, and the mention's start and end positions. It has no logic beyond getters and
 * setters. The id and type are nullable boxed values, while the positions are `int` fields that
 * read 0 when never set.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

public class AtInfoResult implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize. Changing it makes Java reject
     * those older serialized forms.
     */
    private static final long serialVersionUID = -1185035698844146781L;

    private Integer id;

    /**
     * at用户的类型 1-用户/2-商家
     */
    private Integer atTargetType;
    /**
     * at的用户信息
     */
    private MemberInfoSimple atMemberInfo;
    /**
     * at的商家信息
     */
    private ManagerInfoSimple atManagerInfo;
    /**
     * at的商铺信息
     */
    private ShopSimple atShopInfo;
    /**
     * at的用户昵称
     */
    private String atName;

    /**
     * at开始位置
     */
    private int startIndex;

    /**
     * at结束位置
     */
    private int endIndex;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAtTargetType() {
        return atTargetType;
    }

    public void setAtTargetType(Integer atTargetType) {
        this.atTargetType = atTargetType;
    }

    public MemberInfoSimple getAtMemberInfo() {
        return atMemberInfo;
    }

    public void setAtMemberInfo(MemberInfoSimple atMemberInfo) {
        this.atMemberInfo = atMemberInfo;
    }

    public ManagerInfoSimple getAtManagerInfo() {
        return atManagerInfo;
    }

    public void setAtManagerInfo(ManagerInfoSimple atManagerInfo) {
        this.atManagerInfo = atManagerInfo;
    }

    public ShopSimple getAtShopInfo() {
        return atShopInfo;
    }

    public void setAtShopInfo(ShopSimple atShopInfo) {
        this.atShopInfo = atShopInfo;
    }

    public String getAtName() {
        return atName;
    }

    public void setAtName(String atName) {
        this.atName = atName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

}
