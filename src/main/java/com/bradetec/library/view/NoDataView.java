/*
 * A full-size placeholder that inflates view_nodata into itself and lets callers set its message,
 * either as free text or as the server-connection error string from resources.
 */
package com.bradetec.library.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.library.R;

public class NoDataView extends LinearLayout {
    Context context;

    public NoDataView(final Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // 获得LayoutInflater对象，加载布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null root, so it gets no layout params from XML; they are
        // set explicitly before addView.
        RelativeLayout layout1 = (RelativeLayout) inflater.inflate(
                R.layout.view_nodata, null);
        layout1.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(layout1);
    }

    public void setText(String text) {
        // findViewById searches the inflated layout and only works if it contains tv_message_null.
        TextView tv_message_null = (TextView) this
                .findViewById(R.id.tv_message_null);
        tv_message_null.setText(text);
    }

    public void setServerConnectionError() {
        TextView tv_message_null = (TextView) this
                .findViewById(R.id.tv_message_null);
        tv_message_null.setText(context.getResources().getString(R.string.my_message_serverconnectionerror));
    }
}
