/*
 * A page name and a params string; params is kept as raw text and never parsed.
 */
package com.bradetec.kingmo.bean;

public class RedirectLocalHtmlMutipleInfo {

    private String page;
    private String params;

    public String getPage() {
        return page;
    }

    public String getParams() {
        return params;
    }
}
