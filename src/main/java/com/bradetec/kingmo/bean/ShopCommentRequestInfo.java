/*
 * Write-only request body for posting a comment: member id, score, text, ip and an array of image
 * strings. setImages keeps the caller's array reference, so later changes to that array show
 * through.
 */
package com.bradetec.kingmo.bean;

public class ShopCommentRequestInfo {

    private int memberId;
    private int score;
    private String comments;
    private String ip;
    private String[] images;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
