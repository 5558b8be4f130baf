/*
 * Notification count for one kind of private info: comment, like, @ or private message (0 to 3).
 * It also holds the read status, with 0 for unread and 1 for read, and the unread count.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

public class UserPrivateCountResult implements Serializable {

    private static final long serialVersionUID = 6952555310799067843L;

    /**
     *  0-评论/1-点赞/2-@/3-私信
     */
    private Integer infoType;

    /**
     * 0-未读/1-已读
     */
    private Integer readStatus;

    /**
     * 通知数量(未读)
     */
    private Integer infoCount;

    public Integer getInfoType() {
        return infoType;
    }

    public void setInfoType(Integer infoType) {
        this.infoType = infoType;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * Boxed `Integer`, so an unset count is null rather than 0.
     */
    public Integer getInfoCount() {
        return infoCount;
    }

    public void setInfoCount(Integer infoCount) {
        this.infoCount = infoCount;
    }

}
