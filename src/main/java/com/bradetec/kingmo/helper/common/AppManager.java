/*
 * Tracks open activities in a static stack so they can all be finished at once. addActivity drops
 * finished entries and pushes the new one; finishAllActivity finishes the rest and empties the
 * stack. getAppManager must be called before anything else, because it creates the stack together
 * with the instance.
 */
package com.bradetec.kingmo.helper.common;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 应用中打开的 Activity 栈，用于一次关闭全部界面
 */
public class AppManager {

    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
            activityStack = new Stack<Activity>();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Pruning goes through the iterator's remove, because removing from the stack directly
        // inside this loop would throw ConcurrentModificationException.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity old = iterator.next();
            if (old == null || old.isFinishing()) {
                iterator.remove();
            }
        }
        activityStack.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // The stack is emptied even for entries that were already finishing, so it holds no stale
        // references afterward.
        activityStack.clear();
    }
}
