/*
 * Carries a primitive int array of notification ids to mark as read.
 */
package com.bradetec.weibo.bean.request;

/**
 * 将私信标记为已读的请求
 */
public class XiaoxiReadedRequestInfo {

    private int[] idList;

    public void setIdList(int[] idList) {
        this.idList = idList;
    }
}
