/*
 * Read-only profile of a person: user name, nickname, head image and vDescription, whose getter is
 * spelled getVDescription with a capital V.
 */
package com.bradetec.kingmo.bean;

public class ShopChatPerson {

    private String userName;
    private String nickName;
    private String headImg;
    private String vDescription;

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getVDescription() {
        return vDescription;
    }
}
