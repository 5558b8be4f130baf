/*
 * Clickable text span that carries a table's HTML string; subclasses implement newInstance() so
 * callers get fresh spans of the concrete type.
 */
package com.bradetec.kingmo.view.htmltextview;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan {

	protected String mTableHtml;

	public void setTableHtml(String tableHtml) {
		mTableHtml = tableHtml;
	}

	public String getTableHtml() {
		return mTableHtml;
	}

	public abstract ClickableTableSpan newInstance();
}
