/*
 * Acts as a per-activity singleton that swaps the home screen's tab pages. Each page is created
 * once from its class name and kept in a map, and switching hides the current page and adds or
 * shows the target in one transaction. A history list orders pages by when they were last shown,
 * and goBack walks it. Asking for the instance with a different activity discards the old cache.
 */
package com.bradetec.kingmo.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bradetec.kingmo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页各标签页面的切换：按类名创建一次并保留，切换时隐藏当前页、显示目标页；返回时回到上一个页面
 */
public class FragmentManager {

    /**
     * Shared across calls. The no-argument getInstance returns null until an activity has been
     * supplied, and again after clearFragments.
     */
    private static FragmentManager instance;

    private FragmentActivity activity;
    /**
     * Keyed by class name, which is also the tag used when the fragment is added.
     */
    private final Map<String, Fragment> fragments = new HashMap<String, Fragment>();
    /**
     * Holds each class name at most once, with the most recently shown last. The last entry is the
     * current page.
     */
    private final List<String> history = new ArrayList<String>();

    public static synchronized FragmentManager getInstance(FragmentActivity activity) {
        // A different activity gets a fresh manager, so pages from the old activity are not
        // reused.
        if (instance == null || instance.activity != activity) {
            instance = new FragmentManager();
            instance.activity = activity;
        }
        return instance;
    }

    public static FragmentManager getInstance() {
        return instance;
    }

    public void showFragment(String className) {
        if (activity == null) {
            return;
        }
        Fragment target = fragments.get(className);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment current = getCurrentFragment();
        // When target is already current it is not hidden. It is shown again and only moves to the
        // end of history.
        if (current != null && current != target) {
            ft.hide(current);
        }
        if (target == null) {
            target = Fragment.instantiate(activity, className);
            fragments.put(className, target);
            // Uses the layout's own content container when there is one, otherwise the window's
            // root content view.
            int container = activity.findViewById(R.id.content) != null ? R.id.content : android.R.id.content;
            ft.add(container, target, className);
        } else {
            ft.show(target);
        }
        // Allows committing after the activity has saved state, at the cost of the change possibly
        // being lost if the activity is restored.
        ft.commitAllowingStateLoss();
        // Remove then add moves an existing name to the end, so the list has no duplicates.
        history.remove(className);
        history.add(className);
    }

    public Fragment getCurrentFragment() {
        return history.isEmpty() ? null : fragments.get(history.get(history.size() - 1));
    }

    /**
     * 回到上一个显示过的页面；没有上一个时关闭界面
     */
    public void goBack() {
        // With history [A, B, C], showFragment(B) hides C and reorders to [A, C, B]. Removing C
        // then leaves [A, B].
        if (history.size() > 1) {
            String leaving = history.get(history.size() - 1);
            showFragment(history.get(history.size() - 2));
            history.remove(leaving);
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Forgets pages and history but does not remove fragments from the activity. The shared
     * instance is cleared only when it is this object.
     */
    public void clearFragments() {
        fragments.clear();
        history.clear();
        if (instance == this) {
            instance = null;
        }
    }
}
