package com.bradetec.kingmo.callback;

/**
 * Callback receiving the selected text as a plain String.
 */
public interface SearchHotClickCallback {
    void onSelected(String text);
}
