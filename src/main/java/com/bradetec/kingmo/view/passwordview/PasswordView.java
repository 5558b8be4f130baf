/*
 * Contract for a password entry view: reading, setting and clearing its value, choosing a
 * PasswordType, showing or hiding characters, and registering a change listener.
 */
package com.bradetec.kingmo.view.passwordview;

interface PasswordView {

    String getPassWord();

    void setPassword(String password);

    void clearPassword();

    void setPasswordType(PasswordType passwordType);

    void togglePasswordVisibility();

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener gridPasswordChangeListener);

    void setPasswordVisibility(boolean visible);
}
