/*
 * Holds the ids of viewed messages for a report request; it has a setter but no getter.
 */
package com.bradetec.weibo.bean;

import java.util.List;

/**
 * 上报已浏览的微博消息id
 */
public class MsgVisitedRequestInfo {

    private List<Integer> idList;

    public void setIdList(List<Integer> idList) {
        this.idList = idList;
    }
}
