/*
 * Serializable bean of card-related properties: four String values (card image, car number, art
 * hobby, card style) and a hasPassword flag.
 */
package com.bradetec.kingmo.bean.membercard;

import java.io.Serializable;

public class Properties implements Serializable {
    private String cardImage;
    private String carNo;
    private String artHobby;
    private String cardStyle;
    /**
     * Primitive boolean, so it reads false until set and cannot carry a missing value the way the
     * String fields can carry null.
     */
    private boolean hasPassword;

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getArtHobby() {
        return artHobby;
    }

    public void setArtHobby(String artHobby) {
        this.artHobby = artHobby;
    }

    public String getCardStyle() {
        return cardStyle;
    }

    public void setCardStyle(String cardStyle) {
        this.cardStyle = cardStyle;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }
}
