/*
 * Keeps one process-wide list of URLs without duplicates, held by an eagerly created singleton.
 * Callers add URLs, test for them and remove them.
 */
package com.bradetec.kingmo.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class BrowserUrlManager {

    Activity activity;

    private static BrowserUrlManager instance = new BrowserUrlManager();


    private BrowserUrlManager() {
    }

    public static BrowserUrlManager getInstance(){
        return instance;
    }

    private List<String> HISTORY = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it also affect checkHistory and addHistory.
     */
    public List<String> getHistory() {
        return HISTORY;
    }

    public Boolean checkHistory(String url) {
        if (HISTORY != null && HISTORY.contains(url)) {
            return true;
        } else {
            return false;
        }
    }

    public void addHistory(String url) {
        if (HISTORY == null) {
            HISTORY = new ArrayList<>();
        }
        // Adding a URL that is already present does nothing, so one removeHistory call deletes its
        // only copy.
        if (!HISTORY.contains(url)) {
            HISTORY.add(url);
        }
    }

    public void removeHistory(String url) {
        if (HISTORY != null) {
            HISTORY.remove(url);
        }
    }


}
