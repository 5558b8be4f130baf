/*
 * Holds the server endpoint strings for the weibo features, all built by string concatenation from
 * one base. The scheme plus MAIN_DOMAIN gives MAIN, MAIN plus "/mall/api/v1" gives MAIN_PATH, and
 * most entries hang off WEIBO_PATH beneath that. Entries with %1$s-style placeholders are
 * templates for String.format, with arguments in the numbered order; the rest are used as they
 * stand. ISONLINE is a boxed Boolean rather than a primitive, so the fields derived from it are
 * not compile-time constants and are computed when the interface is initialized.
 */
package com.bradetec.weibo;

public interface ConfigAPI {
    /*是否线上环境*/
    public Boolean ISONLINE = true;

    public String SCHEMA_HTTP = "http://";
    public String SCHEMA_HTTPS = "https://";

    public String MAIN_IPADDR = ISONLINE ? "m.mall.example" : "m.mall.example";
    public String MAIN_DOMAIN = ISONLINE ? "m.mall.example" : "m.mall.example";
    /**
     * ISONLINE true gives https here and false gives http; MAIN_IPADDR and MAIN_DOMAIN hold the
     * same host either way.
     */
    public String MAIN = (ISONLINE ? SCHEMA_HTTPS : SCHEMA_HTTP) + MAIN_DOMAIN;
    public String MAIN_PATH = MAIN + "/mall/api/v1";


    public String WEIBO_PATH = MAIN_PATH + "/weibo";

    public String APP_UPLOAD_SINGLE = MAIN_PATH + "/app/upload";
    public String APP_UPLOAD = MAIN_PATH + "/app/upload/multidata";

    // 微博
    public String API_ORDINARY_FOCUS = WEIBO_PATH + "/follow"; // 关注
    public String API_CHECK_FOCUS = WEIBO_PATH + "/follow/check"; // 查看是否关注
    public String API_CANCLE_FOCUS = WEIBO_PATH + "/unfollow"; // 取消关注

    // 微博消息
    public String API_MSG_LIST_HOT = WEIBO_PATH + "/msg/list/hot?memberId=%1$s&managerId=%2$s"; // 列出本周的热门话题微博消息
    public String API_MSG_LIST_FOLLOWED = WEIBO_PATH + "/msg/list/followed?memberId=%1$s&managerId=%2$s"; // 列出关注消息（分页）
    // tagId:话题id，shopId：微店id
    public String API_MSG_LIST_NEW = WEIBO_PATH + "/msg/list/new?memberId=%1$s&managerId=%2$s&publishMemberId=%3$s&publishManagerId=%4$s&tagId=%5$s&shopId=%6$s"; // 最新消息微博列表（分页）
    public String API_MSG_LIST_MANAGERSAY = WEIBO_PATH + "/msg/list/managersay?memberId=%1$s&managerId=%2$s"; // 列出最近访问对象的最新消息（分页）
    public String API_MSG_VISIT = WEIBO_PATH + "/msg/visit"; // 指定访问对象
    public String API_MSG_INFO = WEIBO_PATH + "/msg/%1$s"; // 查看指定微博消息:%1$s格式：msgid

    public String API_MANAGER_INFO = WEIBO_PATH + "/manager/%1$s"; // 查看指定掌柜的微博信息:%1$s格式：id
    public String API_MEMBER_INFO = WEIBO_PATH + "/member/%1$s"; // 查看指定普通的微博信息:%1$s格式：id
    public String API_MANAGER_LIST = WEIBO_PATH + "/manager/list?keyword=%1$s&page=0&pagesize=999"; //查询掌柜
    /**
     * Same string as API_MSG_INFO, so the URL alone does not tell viewing a message apart from
     * deleting it.
     */
    public String API_MSG_DELETE = WEIBO_PATH + "/msg/%1$s"; // 删除：查看指定微博消息:%1$s格式：msgid

    // shop 关注
    public String API_GET_SHOP_FANS_LIST = WEIBO_PATH + "/fans/list?managerId=%1$s"; // 店铺粉丝
    /**
     * The fans and follow list templates already carry a query, so FocusListActivity.getURL checks
     * for '?' and joins its paging parameters with '&'.
     */
    public String API_GET_SHOP_FOCUS_LIST = WEIBO_PATH + "/follow/list?managerId=%1$s"; // 店铺关注

    //用户关注
    public String API_GET_USER_FANS_LIST = WEIBO_PATH + "/fans/list?memberId=%1$s"; // 用户粉丝
    public String API_GET_USER_FOCUS_LIST = WEIBO_PATH + "/follow/list?memberId=%1$s"; // 用户关注

    // 评论
    public String API_COMMENT_LIST = WEIBO_PATH + "/comment/list?msgId=%1$s"; // 列出指定微博消息的讨论
    public String API_COMMENT_POST = WEIBO_PATH + "/comment"; // 讨论
    /**
     * %1$d needs an integer argument; String.format throws IllegalFormatConversionException if it
     * is given a String id.
     */
    public String API_COMMENT_INFO_DELETE = WEIBO_PATH + "/comment/%1$d"; // 删除讨论

    // 点赞
    public String API_PRAISE_LIST = WEIBO_PATH + "/praise/list?msgId=%1$s&page=%2$s&pagesize=%3$s"; // 列出指定微博消息点赞（分页）
    public String API_PRAISE_CHECK = WEIBO_PATH + "/praise/check"; // 检测是否已点赞某话语
    public String API_PRAISE = WEIBO_PATH + "/praise"; // 点赞
    public String API_UNPRAISE = WEIBO_PATH + "/unpraise"; // 取消赞

    // 微博发布
    public String API_PUBLISH = WEIBO_PATH + "/publish"; // 发布微博消息

    // 微店列表
    public String API_SHOP_LIST = WEIBO_PATH + "/shop/list?keyword=%1$s&showmall=true&pagesize=999"; // 查询微店

    // 话题列表
    public String API_TAG_LIST = WEIBO_PATH + "/tag/list";

    public String API_XIAOXI_ITEM_SIZE = WEIBO_PATH + "/member/%1$s/private/count";//用户 私信分类 的未读数 infoType:1@的消息;2评论;3赞;4回复;5转发
    /**
     * The member id uses %s, but infoType, page and pagesize use %d and must be passed as
     * integers.
     */
    public String API_XIAOXI_ITEM_INFO = WEIBO_PATH + "/member/%1$s/private?infoType=%2$d&page=%3$d&pagesize=%4$d";//用户 某类型的私信
    public String API_XIAOXI_ITEM_INFO_DELETE = WEIBO_PATH + "/private/%1$d";//用户私信 删除某一指定ID的私信
    public String API_XIAOXI_ITEM_INFO_READED = WEIBO_PATH + "/private/read";//用户私信 将所有信息标记为已读

    public String API_XIAOXI_ITEM_SIZE_MANAGER = WEIBO_PATH + "/manager/%1$s/private/count";//店铺 私信分类 的未读数 infoType:1@的消息;2评论;3赞;4回复;5转发
    public String API_XIAOXI_ITEM_INFO_MANAGER = WEIBO_PATH + "/manager/%1$s/private?infoType=%2$d&page=%3$d&pagesize=%4$d";//店铺 某类型的私信

    public String SHOP_CHAT_MESSAGE_LIST = WEIBO_PATH + "/shop/%1$s/managers";//店铺聊天消息 指定微店id

    //微店信息
    public String API_GET_SHOP_DETAILS = MAIN_PATH + "/shop/";

    public String API_GET_MEMBER_CHAT_INFO = MAIN_PATH + "/im/member/%1$s/username";// 获取用户环信账号
    public String API_GET_MANAGER_CHAT_INFO = MAIN_PATH + "/im/shop/%1$s/username";// 获取店铺环信账号

    /**
     * Yields the same string as MAIN.
     */
    public String W_MAIN = ConfigAPI.ISONLINE ? ConfigAPI.SCHEMA_HTTPS + ConfigAPI.MAIN_DOMAIN
            : ConfigAPI.SCHEMA_HTTP + ConfigAPI.MAIN_DOMAIN;
}
