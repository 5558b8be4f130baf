/*
 * Mutable record of a live video entry: its name, cover, time and abstract, the member id and
 * nickname, a shopping name and logo, and several status codes. Every accessor just reads or
 * writes its field with no checks.
 */
package com.bradetec.kingmo.bean;

public class VideoHistory {
    private String liveName;

    /**
     * All numeric fields are boxed Integers, so each reads null until set rather than 0; unboxing
     * a null one throws NullPointerException.
     */
    private Integer memberId;

    private String nickName;

    /**
     * status, isSpeak and liveStatus are separate codes with no values fixed here; setting one
     * does not change another.
     */
    private Integer status;

    private Integer isSpeak;

    private String cover;

    /**
     * Held as a String, so no date parsing or format check happens in this bean.
     */
    private String liveTime;

    private String abstracts;

    private String  shoppingName;

    private String  shoppingLogo;

    private Integer liveStatus;

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }


    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsSpeak() {
        return isSpeak;
    }

    public void setIsSpeak(Integer isSpeak) {
        this.isSpeak = isSpeak;
    }



    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getShoppingName() {
        return shoppingName;
    }

    public void setShoppingName(String shoppingName) {
        this.shoppingName = shoppingName;
    }

    public String getShoppingLogo() {
        return shoppingLogo;
    }

    public void setShoppingLogo(String shoppingLogo) {
        this.shoppingLogo = shoppingLogo;
    }

    public Integer getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(Integer liveStatus) {
        this.liveStatus = liveStatus;
    }
}
