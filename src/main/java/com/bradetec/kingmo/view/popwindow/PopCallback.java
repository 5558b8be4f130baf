/*
 * Receives PopAllSort events: a picked row per mode with its key and label, plus show and dismiss
 * notices.
 */
package com.bradetec.kingmo.view.popwindow;

public interface PopCallback {
    void onCatClick(int id, String text);

    void onOrderClick(int id, String text);

    void onTypeClick(int id, String text);

    void show();

    void dismiss();
}
