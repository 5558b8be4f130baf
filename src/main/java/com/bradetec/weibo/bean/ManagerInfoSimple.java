/*
 * Read-only serializable summary of a manager: id, nickname, verification text, owning shop and
 * fan and follow counts. Nothing is set in the code, so values arrive only through
 * deserialization.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

/**
 * 商家（掌柜）简单信息
 */
public class ManagerInfoSimple implements Serializable {

    /**
     * A fixed serial id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 2196432395312738017L;

    private Integer id;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 认证说明
     */
    private String vDescription;

    /**
     * 所属商铺
     */
    private ShopInfo shopInfo;

    /**
     * Both counts are boxed and can be null when absent; unboxing a null into an int throws, so
     * callers must check first.
     */
    private Integer fansCount;

    private Integer followCount;

    public Integer getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getvDescription() {
        return vDescription;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public Integer getFollowCount() {
        return followCount;
    }
}
