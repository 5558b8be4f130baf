/*
 * Status code plus a list of LostNoticeItem entries, each a remark-and-value pair.
 */
package com.bradetec.kingmo.bean.fuwu;

import java.util.List;

public class LostNotice {

    private int status;
    private List<LostNoticeItem> items;

    public int getStatus() {
        return status;
    }

    public List<LostNoticeItem> getItems() {
        return items;
    }
}
