package com.bradetec.kingmo.view.weiboview.textspan;

/**
 * Holds the url of a link and the text range it covers.
 */
class LinkSpec {
    String url;
    int start;
    int end;
}
