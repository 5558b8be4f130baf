/*
 * Abstract ClickableSpan that adds the LongClickable method, leaving both click handlers for
 * subclasses to implement.
 */
package com.bradetec.kingmo.view.richtext.spans;

import android.text.style.ClickableSpan;

public abstract class LongClickableSpan extends ClickableSpan implements LongClickable {
}
