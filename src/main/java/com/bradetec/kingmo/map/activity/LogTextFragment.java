/*
 * Shows the contents of a daily map log file in a scrolling text view, with one button that
 * reloads it and one that empties it and then reloads. The file path is fixed when the fragment
 * attaches, and every read or clear goes through FileUtil with that path, which follows the same
 * SDCARD_PATH/log/map_<date>.log pattern that MapActivity.configLog gives to log4j.
 */
package com.bradetec.kingmo.map.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.FileUtil;

import java.io.File;

public class LogTextFragment extends BaseFragment {
    Activity mActivity;
    Button btn_fresh;
    Button btn_clear;
    TextView textView;
    ScrollView scrollView;
    String fileName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The date comes from the attach time in seconds, so a fragment kept alive past a date
        // change keeps reading the earlier day's file.
        fileName = ConfigCommon.SDCARD_PATH + File.separator + "log" + File.separator + "map_" + DDUtils.getDate(System.currentTimeMillis()/1000) + ".log";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mView = (ViewGroup) inflater.inflate(R.layout.fragment_logtext, container, false);
        textView=(TextView)mView.findViewById(R.id.tv_text);
        scrollView=(ScrollView)mView.findViewById(R.id.scrollView);
        btn_fresh=(Button)mView.findViewById(R.id.btn_fresh);
        btn_clear=(Button)mView.findViewById(R.id.btn_clear);
        btn_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogText();
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing overwrites the file with an empty string rather than deleting it, and
                // the reload then shows the now empty file.
                clearLogText();
                showLogText();
            }
        });

        // The log is loaded once here, after the views above are bound, because showLogText writes
        // into textView.
        showLogText();
        return mView;
    }

    private void clearLogText(){
        try {
            FileUtil fileUtil = new FileUtil(mActivity);
            fileUtil.SaveStringToFile(fileName, "");
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToastShort(mActivity,e.toString());
        }
    }

    private void showLogText(){

        // Read failures are only printed, and the text view keeps whatever it showed before.
        try {
            FileUtil fileUtil = new FileUtil(mActivity);
            String text=fileUtil.GetStringFromFile(fileName);
            textView.setText(text);
            final Handler handler= new Handler();
            // The scroll is posted so it runs after the new text has been laid out; scrolling at
            // once would measure the old content.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
