/*
 * Write-only request to comment on one SKU of an order, carrying member, score, text, image
 * strings and the sender's IP. memberId is an Integer so it can stay null, unlike the int fields
 * that default to 0.
 */
package com.bradetec.kingmo.bean;

public class CommentGoodsRequest {

	private int orderId;
	private int skuId;
	private Integer memberId;
	private int score;
	private String comments;
	private String[] images;
	private String ip;

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
