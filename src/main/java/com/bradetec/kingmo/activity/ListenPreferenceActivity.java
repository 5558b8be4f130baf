/*
 * Preference screen for a listen test switch and a listen hour text field. onCreate loads the
 * preferences from XML and sets the title bar. It then reads the stored values from the default
 * SharedPreferences to set the check box and the hour text; while the switch is on, the hour field
 * is disabled. onPreferenceChange keeps that enabled state and the hour summary in step as the
 * user edits.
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

@Title(
        leftButtonClicked = "back", leftButtonBackgroundType = 2, middleText = "", rightButtonBackgroundType = 1, rightButtonClicked = ""
)
@Bottom(show = false)
public class ListenPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private EditTextPreference mListenHourEdit;
    private CheckBoxPreference mListenEnableCheck;

    private void setToolBar() {

        ActivityTitleManager.getInstance().init(this);
        ActivityTitleManager.getInstance().setTitle(getString(R.string.pref_listen_title));
    }

    public void back() {
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        // The preferences have to be added before findPreference is used below, or it returns
        // null.
        addPreferencesFromResource(R.xml.preference_listen);
        setContentView(R.layout.activity_listenpreference);
        setToolBar();
        mListenEnableCheck = (CheckBoxPreference) findPreference(getString(R.string.key_listen_test_enable));
        mListenEnableCheck.setOnPreferenceChangeListener(this);
        mListenHourEdit = (EditTextPreference) findPreference(getString(R.string.key_listen_hour));
        mListenHourEdit.setSummary(mListenHourEdit.getText());
        mListenHourEdit.setOnPreferenceChangeListener(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean savedTestEnable = sp.getBoolean(getString(R.string.key_listen_test_enable),false);
        mListenEnableCheck.setChecked(savedTestEnable);
        if (savedTestEnable){
            mListenHourEdit.setEnabled(false);
        }
        SharedPreferences sp_time = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored hour, the default_listen_hour string is shown instead.
        String savedListenHour = sp_time.getString(getString(R.string.key_listen_hour),getString(R.string.default_listen_hour));
        mListenHourEdit.setText(savedListenHour);
        mListenHourEdit.setSummary(savedListenHour);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Both keys come from string resources, so they must match the keys declared in
        // R.xml.preference_listen.
        if (preference.getKey().equals(getString(R.string.key_listen_test_enable))) {
            if ((Boolean) newValue) {
                mListenHourEdit.setEnabled(false);
            } else {
                mListenHourEdit.setEnabled(true);
            }
        }
        else if (preference.getKey().equals(getString(R.string.key_listen_hour))) {
            mListenHourEdit.setSummary((CharSequence) newValue);
        }
        // Returning true lets the new value be stored; false would reject the change.
        return true;
    }
}
