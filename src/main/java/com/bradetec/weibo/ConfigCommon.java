/*
 * Shared constants for text encoding, API result codes, the network timeout, the local storage
 * path, broadcast action names and @-target types.
 */
package com.bradetec.weibo;

import android.os.Environment;

public interface ConfigCommon {
    /* 编码 */
    public String ENCODING = "UTF-8";

    public int API_RESULT_FAILURE = -1;
    public int API_RESULT_SUCCESS = 0;

    /** 默认网络请求等待时间(毫秒) */
    public int HTTP_TIMEOUT = 1000 * 60;

    /** 文件保存路径 */
    public String SDCARD_DIR_NAME = ".com.bradetec.weibo";
    /**
     * Evaluated once, when the interface is first initialized, from
     * Environment.getExternalStorageDirectory(), and kept as a static final value afterwards.
     */
    public String SDCARD_PATH = Environment.getExternalStorageDirectory()
            + "/" + SDCARD_DIR_NAME;

    public String PAKAGENAME = "com.bradetec.weibo";

    //Broadcast
    public String KEY_IMAGE_SN = "image_sn";
    public String BROADCAST_SET_PICTURE = "broadcast_set_picture";
    public String BROADCAST_SET_AT_ITEM = "broadcast.publish.set.at.item";
    public String BROADCAST_SET_PUBLISH_SHOPINFO = "broadcast.publish.set.shopinfo";

    public String BROADCAST_TIMELINE_UPDATE = "broadcast.msglist.update";
    public String BROADCAST_TIMELINE_REFRESH = "broadcast.msglist.refresh";
    public String BROADCAST_MSGDETAIL_UPDATE = "broadcast.msgdetail.update";

    //@消息
    public int AT_TYPE_MEMBER = 1;
    /**
     * These @-target codes, together with AT_TYPE_MEMBER above, use the same numbers as the
     * AT_TYPE_* values in WeiboConstants.
     */
    public int AT_TYPE_MANAGER = 2;
    public int AT_TYPE_SHOP = 3;

}
