/*
 * Numeric codes for message status, read state, @-target, private-message category, user type and
 * publish type, plus the string segments for app-specific link schemes. SCHEMA_HTTP here shares
 * its name with ConfigAPI.SCHEMA_HTTP but holds a different value. A class that inherits both
 * interfaces must qualify the name, because an unqualified use is ambiguous and will not compile.
 */
package com.bradetec.weibo;

public interface WeiboConstants {
    //状态类型
    public int STATUS_DELETE = -1;//删除
    public int STATUS_NORMAL = 1;//正常消息
    public int STATUS_TOP = 2;//提前消息

    //已读 未读
    public int READ_STATUS_UNREAD = 1;//未读
    public int READ_STATUS_READED = 2;//已读

    //@消息
    public int AT_TYPE_MEMBER = 1;
    public int AT_TYPE_MANAGER = 2;
    public int AT_TYPE_SHOP = 3;

    /* 私信类型1@的消息;2评论;3赞;4回复;5转发 */
    public int PRIVATE_MSG_TYPE_AT = 1;
    /**
     * With PRIVATE_MSG_TYPE_AT above, these codes 1 to 5 match the infoType values listed beside
     * API_XIAOXI_ITEM_SIZE in ConfigAPI.
     */
    public int PRIVATE_MSG_TYPE_COMMENT = 2;
    public int PRIVATE_MSG_TYPE_PRAISE = 3;
    public int PRIVATE_MSG_TYPE_REPLY = 4;
    public int PRIVATE_MSG_TYPE_TRANSFER = 5;

    //用户类型
    public int USER_TYPE_MEMBER = 1;
    public int USER_TYPE_MANAGER = 2;

    /*转发类型 1原创消息  3转发消息 2：评论消息*/
    public int MSG_PUBLISH_TYPE_ORIGINAL = 1;
    /**
     * Comment is 2 and forward is 3, so the numbers do not follow the declaration order of the
     * names.
     */
    public int MSG_PUBLISH_TYPE_COMMENT = 2;
    public int MSG_PUBLISH_TYPE_TRANSFER = 3;

    /** Sheme 开始段 */
    public static final String SCHEMA_JINGFENG = "com.bradetec.kingmo";
    /** 支付 开始段 */
    public static final String SCHEMA_PAY = "kingmo";

    /**
     * Each list segment is its single segment plus "/list", for example "shop" and "shop/list";
     * push, payewallet and wallet have no list form.
     */
    public static final String JINGFENG_PUSH = "push";
    public static final String JINGFENG_PAYEWALLET = "payewallet";
    public static final String JINGFENG_WALLET = "wallet";
    public static final String JINGFENG_SHOP = "shop";
    public static final String JINGFENG_SHOP_LIST = "shop/list";
    public static final String JINGFENG_FOOD = "restaurant";
    public static final String JINGFENG_FOOD_LIST = "restaurant/list";
    public static final String JINGFENG_COUPON = "coupon";
    public static final String JINGFENG_COUPON_LIST = "coupon/list";
    /** 礼品 */
    public static final String JINGFENG_GIFT = "gift";
    public static final String JINGFENG_GIFT_LIST = "gift/list";
    /** 商品 */
    public static final String JINGFENG_GOOD = "good";
    public static final String JINGFENG_GOOD_LIST = "good/list";

    /** URL 开始段 */
    public static final String SCHEMA_HTTP = "com.bradetec.weibo.url";
    /** AT 开始段 */
    public static final String SCHEMA_AT = "com.bradetec.weibo.at";
    /** 标签 开始段 */
    public static final String SCHEMA_TAG = "com.bradetec.weibo.tag";
}
