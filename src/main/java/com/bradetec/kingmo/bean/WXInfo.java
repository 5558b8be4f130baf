/*
 * Read-only profile fields: openid, nickname, sex as an int, province, city, country, head image
 * URL, a list of privilege strings and unionid. No method assigns them, so all strings and the
 * list stay null and sex stays zero until filled from outside.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class WXInfo {

    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private List<String> privilege;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public List<String> getPrivilege() {
        return privilege;
    }

    public String getUnionid() {
        return unionid;
    }
}
