/*
 * Settings screen for map positioning with two linked preferences: a checkbox and a MAC address
 * text field. When the checkbox is on, the MAC field is emptied and disabled; when it is off, the
 * field is filled with the device's own MAC and enabled. onCreate restores both values from the
 * default shared preferences, and onPreferenceChange keeps the field's text, summary and enabled
 * state in step as the user edits.
 */
package com.bradetec.kingmo.map.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.CommonUtil;

public class MapPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference mMapLocationNow;
    private EditTextPreference mMapLocationMac;

    private void setToolBar(){
        ToolBarManager.getInstance().init(this, null);
        ToolBarManager.getInstance().setTitle(getString(R.string.pref_map_title));
        ToolBarManager.getInstance().setLeft(R.drawable.ic_chevron_left_white_36dp, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapPreferenceActivity.this.finish();
            }
        });
    }
    public void back() {
        MapPreferenceActivity.this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_map);
        setContentView(R.layout.activity_listenpreference);
        setToolBar();

        // 对应资源文件里面的key
        mMapLocationNow = (CheckBoxPreference)findPreference(getString(R.string.key_mobcbmap_location_now));
        mMapLocationNow.setOnPreferenceChangeListener(this);

        // 对应资源文件里面的key
        mMapLocationMac = (EditTextPreference)findPreference(getString(R.string.key_mobcbmap_location_mac));
        mMapLocationMac.setSummary(mMapLocationMac.getText());           // 设置概要
        mMapLocationMac.setOnPreferenceChangeListener(this);


        // Restores the checkbox from storage, defaulting to unchecked, and disables the MAC field
        // to match a saved checked state.
        Boolean savedTestEnable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_mobcbmap_location_now), false);
        mMapLocationNow.setChecked(savedTestEnable);
        if(savedTestEnable){
            mMapLocationMac.setEnabled(false);
        }

        String mac = CommonUtil.getLocalMacAddress(this);
        // With no saved MAC, the field shows the device's own address; this also replaces the
        // summary set above.
        String savedListenHour = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_mobcbmap_location_mac), mac);
        mMapLocationMac.setText(savedListenHour);
        mMapLocationMac.setSummary(savedListenHour);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // For the checkbox, newValue is a Boolean; setText on the MAC field also saves that
        // preference, so the stored MAC follows the checkbox immediately.
        if(preference.getKey().equals(getString(R.string.key_mobcbmap_location_now))){
            if((Boolean)newValue){
                mMapLocationMac.setText("");
                mMapLocationMac.setSummary("");           // 设置概要
                mMapLocationMac.setEnabled(false);
            }else{
                String mac = CommonUtil.getLocalMacAddress(this);
                mMapLocationMac.setText(mac);
                mMapLocationMac.setSummary(mac);
                mMapLocationMac.setEnabled(true);
            }
        } else if(preference.getKey().equals(getString(R.string.key_mobcbmap_location_mac))){
            // For the text field, newValue is the entered String, which is shown as the summary.
            mMapLocationMac.setSummary((CharSequence)newValue);
        }
        // Returning true lets each change be saved; false would discard it.
        return true;
    }
}
