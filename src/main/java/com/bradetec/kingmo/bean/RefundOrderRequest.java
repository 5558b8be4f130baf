/*
 * Carries the data for a refund request: the order items to refund, a delivery company and code,
 * and a free-text remark, each stored as given.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class RefundOrderRequest {
	/**
	 * Despite the Ids in its name, this list holds RefundOrderItem objects rather than plain ids.
	 */
	private List<RefundOrderItem> refundOrderItemIds;
	private String deliveryCorp;
	private String deliveryCode;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	private String remark;

	public List<RefundOrderItem> getRefundOrderItemIds() {
		return refundOrderItemIds;
	}

	public void setRefundOrderItemIds(List<RefundOrderItem> refundOrderItemIds) {
		this.refundOrderItemIds = refundOrderItemIds;
	}

	public String getDeliveryCorp() {
		return deliveryCorp;
	}

	public void setDeliveryCorp(String deliveryCorp) {
		this.deliveryCorp = deliveryCorp;
	}

	public String getDeliveryCode() {
		return deliveryCode;
	}

	/**
	 * The parameter is named deliveryNo, but it sets deliveryCode.
	 */
	public void setDeliveryCode(String deliveryNo) {
		this.deliveryCode = deliveryNo;
	}

}
