/*
 * Read-only text for an alert dialog: a title, a message, and a label plus callback string for
 * each of the left and right buttons.
 */
package com.bradetec.kingmo.bean;

public class AlertMessageStr {

	private String title;
	private String message;
	private String leftText;
	private String leftCallback;
	private String rightText;
	private String rightCallback;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getLeftText() {
		return leftText;
	}

	public String getLeftCallback() {
		return leftCallback;
	}

	public String getRightText() {
		return rightText;
	}

	public String getRightCallback() {
		return rightCallback;
	}
}
