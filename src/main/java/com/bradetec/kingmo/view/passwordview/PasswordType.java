/*
 * Lists the four input modes a password view can be given through setPasswordType.
 */
package com.bradetec.kingmo.view.passwordview;

public enum PasswordType {
    NUMBER, TEXT, TEXTVISIBLE,TEXTWEB
}
