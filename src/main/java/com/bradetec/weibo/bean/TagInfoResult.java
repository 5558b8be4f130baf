/*
 * Serializable topic tag with an id, a name and a selection status. The two-argument constructor
 * builds a tag locally from an id and a name, leaving status null until setStatus marks it.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

/**
 * 话题标签
 */
public class TagInfoResult implements Serializable {

    private static final long serialVersionUID = -4269046431720145539L;

    private Integer id;

    /**
     * 话题名（不带#）
     */
    private String tag;

    /**
     * 选中状态 1-选中
     */
    private Integer status;

    public TagInfoResult() {
    }

    public TagInfoResult(Integer id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public Integer getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * setStatus is the only mutator, so id and tag never change after construction.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
}
