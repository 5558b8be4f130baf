/*
 * One activity entry for a list: id, name, icon, brief and full description, a link, start and end
 * timestamps as longs, an apply period, the apply flags and the hosting Shop. Every field is
 * read-only through a getter, and memberAlreadyApply and maxLimit are primitives that default to
 * false.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class ListItemActivity implements Serializable {

    private int id;
    private String name;
    private String icon;
    private String brief;
    private String description;
    private String url;
    private long startDate;
    private long endDate;
    private int applyPeriod;
    /**
     * A boxed Boolean, so it can also be null. Unboxing a null value, in an if or in an assignment
     * to a boolean, throws NullPointerException.
     */
    private Boolean ableToApply;
    private boolean memberAlreadyApply;
    private boolean maxLimit;
    private Shop shop;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBrief() {
        return brief;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getApplyPeriod() {
        return applyPeriod;
    }

    public Boolean getAbleToApply() {
        return ableToApply;
    }

    public boolean isMemberAlreadyApply() {
        return memberAlreadyApply;
    }

    public boolean isMaxLimit() {
        return maxLimit;
    }

    public Shop getShop() {
        return shop;
    }
}
