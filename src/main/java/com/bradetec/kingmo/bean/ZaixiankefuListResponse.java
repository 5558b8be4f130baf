/*
 * Wraps a ZaixiankefuFaq list in content, stored and returned by reference; null until set.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class ZaixiankefuListResponse {

    private List<ZaixiankefuFaq> content;

    public List<ZaixiankefuFaq> getContent() {
        return content;
    }

    public void setContent(List<ZaixiankefuFaq> content) {
        this.content = content;
    }

}
