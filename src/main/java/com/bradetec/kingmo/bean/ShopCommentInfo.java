/*
 * Read-only view of one comment: its id, the commenting member's id, nickname and head image, the
 * comment text, an integer score and the comment time as a long. No setter or constructor assigns
 * them.
 */
package com.bradetec.kingmo.bean;

public class ShopCommentInfo {

    private int id;
    private int memberId;
    private String nickname;
    private String headImg;
    private String comments;
    private int score;
    private long commentTime;

    public int getId() {
        return id;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getComments() {
        return comments;
    }

    public int getScore() {
        return score;
    }

    public long getCommentTime() {
        return commentTime;
    }
}
