package com.bradetec.kingmo.callback;

import java.util.List;

/**
 * Generic listener told which position in a list of T was selected.
 */
public interface BetterSpinnerStatusChangeCallback<T> {
    public void onConfigItemSelected(List<T> parent, int position);
}
