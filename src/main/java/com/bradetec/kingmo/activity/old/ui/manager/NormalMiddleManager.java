/*
 * Swaps BaseUI screens into a central RelativeLayout of the host activity and tells observers
 * which screen is now showing. One shared instance holds the container, the current screen and a
 * name history, alongside a static cache of built screens. changeUI builds the target by
 * reflection, pauses the old screen and replaces the container's views. It then records the
 * history entry, notifies observers with the new screen's id and resumes the new screen. goBack
 * finishes the host activity.
 */
package com.bradetec.kingmo.activity.old.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.BaseUI;
import com.bradetec.library.utils.MemoryManager;
import com.bradetec.library.utils.MySoftMap;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;

public class NormalMiddleManager extends Observable {

    /**
     * Chosen once at class load: a MySoftMap when MemoryManager reports no available memory, a
     * plain HashMap otherwise. Keys are simple class names.
     */
    private static Map<String, BaseUI> UICACHE = null;
    private static NormalMiddleManager instance = new NormalMiddleManager();
    Activity activity;
    private RelativeLayout middle;
    /**
     * Newest screen name first. changeUI adds entries and only clear removes them; destory leaves
     * them in place.
     */
    private LinkedList<String> HISTORY = new LinkedList<String>();
    private BaseUI currentUI;

    static {
        if (!MemoryManager.hasAcailMemory()) {
            UICACHE = new MySoftMap<String, BaseUI>();
        } else {
            UICACHE = new HashMap<String, BaseUI>();
        }
    }

    public static NormalMiddleManager getInstance() {
        return instance;
    }

    /**
     * Binds the container from the activity's layout; getContext, and so changeUI, depend on it.
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.middle = (RelativeLayout) activity.findViewById(R.id.ii_middle);
    }

    public void setMiddle(RelativeLayout middle) {
        this.middle = middle;
    }

    public Context getContext() {
        return middle.getContext();
    }

    public BaseUI getCurrentUI() {
        return currentUI;
    }

    public void destory() {
        currentUI = null;
        UICACHE.clear();
    }

    public void changeUI(Class<? extends BaseUI> targetClazz) {
        changeUI(targetClazz, new Bundle());
    }

    public void changeUI(Class<? extends BaseUI> targetClazz, Bundle bundle) {
        // Switching to the screen already shown does nothing, and its bundle is not delivered.
        if (currentUI == null || currentUI.getClass() != targetClazz) {
            String key = targetClazz.getSimpleName();
            BaseUI targetUI = null;
            try {
                // Every target needs a public constructor taking a Context and this manager. A
                // fresh instance is built on each switch.
                Constructor<? extends BaseUI> constructor = targetClazz.getConstructor(Context.class, NormalMiddleManager.class);
                targetUI = constructor.newInstance(getContext(), this);
                UICACHE.put(key, targetUI);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any construction failure ends here as a RuntimeException. That includes a null
            // container in getContext before init, whose exception the catch above prints.
            if (targetUI == null) {
                throw new RuntimeException("error,check init()");
            }
            targetUI.setBundle(bundle);
            if (currentUI != null) {
                currentUI.onPause();
            }
            middle.removeAllViews();
            View view = targetUI.getView();
            // A view still attached elsewhere is detached first, because addView rejects a child
            // that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            middle.addView(view);
            this.currentUI = targetUI;
            HISTORY.addFirst(key);
            // Observers hear of the switch after the new screen is current and before its
            // onResume.
            changeTitleAndBottom();
            targetUI.onResume();
        }
    }

    private void changeTitleAndBottom() {

        setChanged();
        notifyObservers(Integer.valueOf(currentUI.getId()));
    }


    public boolean goBack() {
        return goBack(new Bundle());
    }

    /**
     * The bundle is ignored. Going back closes the whole host activity rather than returning to an
     * earlier screen, and the method always returns true.
     */
    public boolean goBack(Bundle bundle) {
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    public void clear() {
        HISTORY.clear();
    }

}
