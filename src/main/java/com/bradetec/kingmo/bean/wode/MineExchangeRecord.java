/*
 * Bean pairing one exchangeTime with the list of ExchangeHistory entries under it.
 */
package com.bradetec.kingmo.bean.wode;

import java.util.List;

public class MineExchangeRecord {
    /**
     * Package-private fields, so code in the same package can bypass the accessors.
     */
    long exchangeTime;

    List<ExchangeHistory> histories;

    public long getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public List<ExchangeHistory> getHistories() {
        return histories;
    }

    public void setHistories(List<ExchangeHistory> histories) {
        this.histories = histories;
    }
}
