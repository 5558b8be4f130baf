/*
 * Gathers the shop home page data: columns, a goods list, goods types and the flash-sale block.
 * The sale block is wrapped in EshopSecKillParent, so reaching the EshopSecKill itself takes
 * getSecKill().getSecKill(), and either level may be null.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class EshopHomeInfo {
	private List<EshopColumns> columns;
	private List<Goods> goods;
	private EshopSecKillParent secKill;
	private List<EshopGoodsType> goodsTypes;
	
	public void setSecKill(EshopSecKillParent secKill) {
		this.secKill = secKill;
	}
	public void setColumns(List<EshopColumns> columns) {
		this.columns = columns;
	}
	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
	public EshopSecKillParent getSecKill() {
		return secKill;
	}
	public List<EshopColumns> getColumns() {
		return columns;
	}
	public List<Goods> getGoods() {
		return goods;
	}
	public List<EshopGoodsType> getGoodsTypes() {
		return goodsTypes;
	}
	public void setGoodsTypes(List<EshopGoodsType> goodsTypes) {
		this.goodsTypes = goodsTypes;
	}
	
}
