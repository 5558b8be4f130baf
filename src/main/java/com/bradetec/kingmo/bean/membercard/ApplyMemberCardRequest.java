/*
 * Write-only application form: name, gender as an int code, phone, birthday and idCard as strings,
 * an image string for the card's front side, and an ApplyCardProperties object. The setters store
 * values unchanged, so the birthday format and gender codes are up to the caller.
 */
package com.bradetec.kingmo.bean.membercard;

public class ApplyMemberCardRequest {

    private String name;
    private int gender;
    private String phone;
    private String birthday;
    private String idCard;
    private String idCardFrontImg;
    private ApplyCardProperties properties;

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdCardFrontImg(String idCardFrontImg) {
        this.idCardFrontImg = idCardFrontImg;
    }

    public void setProperties(ApplyCardProperties properties) {
        this.properties = properties;
    }
}
