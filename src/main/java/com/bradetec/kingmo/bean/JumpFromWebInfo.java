/*
 * Target of a jump from a web page: a type code and the id of the item to open.
 */
package com.bradetec.kingmo.bean;

public class JumpFromWebInfo {

	/**
	 * Codes 0 to 7 for typeid. No method here checks typeid against them.
	 */
	public static final int OPENAPP = 0;
	public static final int DETAIL_COUPON = 1;
	public static final int DETAIL_SHOP = 2;
	public static final int DETAIL_GOODS = 3;
	public static final int DETAIL_ACTIVITY = 4;
	public static final int DETAIL_FOODS = 5;
	public static final int REFUND_REQUEST = 6;
	public static final int REFUND_MENPIAO = 7;
	private int typeid;
	private int detailid;

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getDetailId() {
		return detailid;
	}

	public void setDetailId(int detailId) {
		this.detailid = detailId;
	}

}
