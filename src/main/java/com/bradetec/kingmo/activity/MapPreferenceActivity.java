/*
 * Preference screen for map location: a check box for locating now and a MAC address text field.
 * onCreate loads R.xml.preference_map into the listen-preference layout, sets the title and
 * restores the check box from the default SharedPreferences. It fills the MAC field with the
 * stored value, falling back to this device's MAC from CommonUtil. While the check box is on, the
 * MAC field is disabled, and onPreferenceChange keeps that rule as the box changes.
 */
package com.bradetec.kingmo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.library.utils.CommonUtil;

@Title(
        leftButtonClicked = "back", leftButtonBackgroundType = 2, middleText = "", rightButtonBackgroundType = 1, rightButtonClicked = ""
)
@Bottom(show = false)
public class MapPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private EditTextPreference mMapLocationMac;
    private CheckBoxPreference mMapLocationNow;

    private void setToolBar() {

        ActivityTitleManager.getInstance().init(this);
        ActivityTitleManager.getInstance().setTitle(getString(R.string.pref_map_title));
    }

    public void back() {
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        addPreferencesFromResource(R.xml.preference_map);
        setContentView(R.layout.activity_listenpreference);
        setToolBar();

        mMapLocationNow = (CheckBoxPreference) findPreference(getString(R.string.key_mobcbmap_location_now));
        mMapLocationNow.setOnPreferenceChangeListener(this);
        mMapLocationMac = (EditTextPreference) findPreference(getString(R.string.key_mobcbmap_location_mac));
        mMapLocationMac.setSummary(mMapLocationMac.getText());
        mMapLocationMac.setOnPreferenceChangeListener(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean savedTestEnable = sp.getBoolean(getString(R.string.key_mobcbmap_location_now),false);
        mMapLocationNow.setChecked(savedTestEnable);
        if (savedTestEnable){
            mMapLocationMac.setEnabled(false);
        }

        // Read before the stored value so that it can serve as the default when no MAC has been
        // stored yet.
        String mac = CommonUtil.getLocalMacAddress(this);
        SharedPreferences sp_mac = PreferenceManager.getDefaultSharedPreferences(this);
        String savedListenHour = sp_mac.getString(getString(R.string.key_mobcbmap_location_mac), mac);
        // The text and the summary both show the chosen value: the stored one, or the device MAC
        // when none is stored.
        mMapLocationMac.setText(savedListenHour);
        mMapLocationMac.setSummary(savedListenHour);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(getString(R.string.key_mobcbmap_location_now))) {
            // Turning the check box on empties and disables the MAC field; turning it off refills
            // it with this device's MAC, so a hand-typed MAC is dropped whenever the box is
            // toggled.
            if ((Boolean) newValue) {
                mMapLocationMac.setText("");
                mMapLocationMac.setSummary("");
                mMapLocationMac.setEnabled(false);
            } else {
                String mac = CommonUtil.getLocalMacAddress(this);
                mMapLocationMac.setText(mac);
                mMapLocationMac.setSummary(mac);
                mMapLocationMac.setEnabled(true);
            }
        }
        else if (preference.getKey().equals(getString(R.string.key_mobcbmap_location_mac))) {
            mMapLocationMac.setSummary((CharSequence) newValue);
        }
        // Returning true lets the preference system store newValue.
        return true;
    }
}
