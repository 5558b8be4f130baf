/*
 * Holds one chosen mention target, with a type code, an id and a display name. All three are set
 * once in the constructor and are read-only after that.
 */
package com.bradetec.weibo.bean;

/**
 * 选择@对象后放入 PublishDataHelper 的项
 */
public class AtItemModel {

    /**
     * at的类型 1-用户/2-商家/3-商铺
     */
    private int type;

    /**
     * Id of the mentioned user, merchant or shop, read together with type.
     */
    private int id;

    private String name;

    public AtItemModel(int type, int id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
