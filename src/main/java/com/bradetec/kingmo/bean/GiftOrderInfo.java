/*
 * Models a gift order: id and order number, order and check status codes, order and invalid
 * timestamps as longs, the pick-up method, a delivery record and a list of line items. The static
 * nested classes give the delivery and item shapes, and being static they hold no reference to an
 * outer instance. Every class here implements Serializable, but Java serialization of an order
 * still needs the concrete list it holds to be serializable. Only orderStatus has a setter.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class GiftOrderInfo implements Serializable {

	private int id;
	private String orderSn;
	private int orderStatus;
	private int checkStatus;
	private long orderTime;
	private long invalidTime;
	private String pickMethod;
	private DeliveryBean delivery;
	private List<OrderItemsBean> orderItems;

	public int getId() {
		return id;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	/**
	 * Changes only the local status code. checkStatus and every other field keep their values.
	 */
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public long getInvalidTime() {
		return invalidTime;
	}

	public String getPickMethod() {
		return pickMethod;
	}

	public DeliveryBean getDelivery() {
		return delivery;
	}

	public List<OrderItemsBean> getOrderItems() {
		return orderItems;
	}

	public static class DeliveryBean implements Serializable {
		private AddressBean address;
		private DeliveryCorpBean deliveryCorp;
		private String deliveryCode;
		private String deliveryProcessUrl;

		public AddressBean getAddress() {
			return address;
		}

		public DeliveryCorpBean getDeliveryCorp() {
			return deliveryCorp;
		}

		public String getDeliveryCode() {
			return deliveryCode;
		}

		public String getDeliveryProcessUrl() {
			return deliveryProcessUrl;
		}

		/**
		 * Contact, phone and address are plain strings with no format check.
		 */
		public static class AddressBean implements Serializable {
			private String contact;
			private String phone;
			private String address;

			public String getContact() {
				return contact;
			}

			public String getPhone() {
				return phone;
			}

			public String getAddress() {
				return address;
			}
		}

		public static class DeliveryCorpBean implements Serializable {
			private String name;

			public String getName() {
				return name;
			}
		}
	}

	/**
	 * One line of the order. totalValue is text, so any arithmetic on it needs parsing by the
	 * caller.
	 */
	public static class OrderItemsBean implements Serializable {
		private int id;
		private int sourceId;
		private String name;
		private String image;
		private String totalValue;
		private int count;
		private int status;

		public int getId() {
			return id;
		}

		public int getSourceId() {
			return sourceId;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public String getTotalValue() {
			return totalValue;
		}

		public int getCount() {
			return count;
		}

		public int getStatus() {
			return status;
		}
	}
}
