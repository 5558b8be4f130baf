/*
 * A mutable share payload: a name, a description, a target url and an image url, each with a
 * getter and a setter. No setter validates its input, so empty or null values pass straight
 * through to whatever reads them.
 */
package com.bradetec.kingmo.bean;

public class OneKeyShareBean {

    private String name;
    private String desc;
    private String url;
    private String imageurl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
