/*
 * Write-only cart line holding the cart item id, SKU id and count, with no getters.
 */
package com.bradetec.kingmo.bean;

public class EshopCartItemJavascript {

	private int cartItemId;
	private int skuId;
	private int count;

	public void setCartItemId(int cartItemId) {
		this.cartItemId = cartItemId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
