/*
 * Plain holder pairing a url string with two int positions, start and end.
 */
package com.bradetec.weibo.view.weiboview.textspan;

class LinkSpec {
	String url;
	int start;
	int end;
}
