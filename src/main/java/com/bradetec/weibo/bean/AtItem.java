/*
 * Flat form of an @ mention. Unlike `AtInfoResult`, it carries the target's numeric id instead of
 * nested member or manager objects, and it is not `Serializable`. Every field is a primitive or a
 * `String`, so an unset type, id or position reads 0.
 */
package com.bradetec.weibo.bean;

public class AtItem {

    /**
     * at用户的类型 1-用户/2-商家
     */
    private int atTargetType;

    /**
     * at的用户id
     */
    private int atTargetId;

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

    public int getAtTargetType() {
        return atTargetType;
    }

    public void setAtTargetType(int atTargetType) {
        this.atTargetType = atTargetType;
    }

    /**
     * With no value set this returns 0, which cannot be told apart from a target whose id really
     * is 0.
     */
    public int getAtTargetId() {
        return atTargetId;
    }

    public void setAtTargetId(int atTargetId) {
        this.atTargetId = atTargetId;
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
