/*
 * Read-only text block with a title, a short summary and the full text.
 */
package com.bradetec.kingmo.bean;

public class AppTextInfo {

	private String title;
	private String summary;
	private String text;

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getText() {
		return text;
	}
}
