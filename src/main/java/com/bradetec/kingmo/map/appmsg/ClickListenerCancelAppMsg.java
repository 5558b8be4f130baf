/*
 * Cancels the AppMsg passed to its constructor each time the view it is registered on is clicked.
 */
package com.bradetec.kingmo.map.appmsg;

import android.view.View;

public class ClickListenerCancelAppMsg implements View.OnClickListener {

    private final AppMsg mAppMsg;

    public ClickListenerCancelAppMsg(AppMsg appMsg) {
        mAppMsg = appMsg;
    }

    @Override
    public void onClick(View v) {
        mAppMsg.cancel();
    }
}
