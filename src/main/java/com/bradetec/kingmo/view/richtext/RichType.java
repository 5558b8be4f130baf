/*
 * Empty annotation type; with no retention declared it defaults to class-file retention.
 */
package com.bradetec.kingmo.view.richtext;

public @interface RichType {
}
