/*
 * Wrapper type whose nested Coupon holds a coupon id, a name and an icon path.
 */
package com.bradetec.kingmo.bean;

public class CouponBean {

	public static class Coupon {
		private int couponId;
		private String name;
		private String icon;

		public int getCouponId() {
			return couponId;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}
	}
}
