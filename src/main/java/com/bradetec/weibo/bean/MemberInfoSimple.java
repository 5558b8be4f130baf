/*
 * Read-only member summary: id, names, head image, gender and fan and follow counts. It has no
 * setters or constructor, so its fields stay null unless a deserializer fills them reflectively.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

/**
 * 会员简单信息
 */
public class MemberInfoSimple implements Serializable {

    private static final long serialVersionUID = -6006251452342658457L;

    private Integer id;

    private String name;

    private String nickname;

    /**
     * 头像
     */
    private String headImg;

    /**
     * 性别 1-男/2-女
     */
    private Integer gender;

    /**
     * Both counts are boxed Integer and may be null, so unboxing them directly can throw
     * NullPointerException.
     */
    private Integer fansCount;

    private Integer followCount;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public Integer getFollowCount() {
        return followCount;
    }
}
