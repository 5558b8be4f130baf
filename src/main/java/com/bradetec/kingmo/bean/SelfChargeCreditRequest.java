/*
 * Holds four string fields, each stored and returned unchanged with no format or null checks. The
 * receipt image is kept as a string rather than as binary data.
 */
package com.bradetec.kingmo.bean;

public class SelfChargeCreditRequest {
	private String receiptNo;// 小票上的编号
	private String posNo;// POS机编号
	private String receiptImg;// 小票图片
	private String marketNo;// 专柜号

	public String getReceiptNo() {
		return receiptNo;
	}

	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}

	public String getPosNo() {
		return posNo;
	}

	public void setPosNo(String posNo) {
		this.posNo = posNo;
	}

	public String getMarketNo() {
		return marketNo;
	}

	public void setMarketNo(String marketNo) {
		this.marketNo = marketNo;
	}

	public String getReceiptImg() {
		return receiptImg;
	}

	public void setReceiptImg(String receiptImg) {
		this.receiptImg = receiptImg;
	}

}
