/*
 * One order line: ids for itself, its shop and its source, a display name and image, a count, a
 * status, the total fee and total value as text, the GoodsInfo and a list of EshopSpecification.
 * Only getters exist. The fee and value are strings, so any arithmetic on them needs parsing
 * first.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class OrderItem implements Serializable {

    private int id;
    private int shopId;
    private int sourceId;
    private String name;
    private String image;
    private int count;
    private int status;
    private String totalFee;
    private String totalValue;
    private GoodsInfo goods;
    private List<EshopSpecification> specifications;

    public int getId() {
        return id;
    }

    public int getShopId() {
        return shopId;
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

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getTotalValue() {
        return totalValue;
    }

    public GoodsInfo getGoods() {
        return goods;
    }

    public List<EshopSpecification> getSpecifications() {
        return specifications;
    }
}
