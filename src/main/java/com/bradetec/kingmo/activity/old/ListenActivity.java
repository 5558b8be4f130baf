/*
 * Shows a "listen" screen whose title bar is set up from the @Title and @Bottom annotations and
 * whose image plays a frame animation. Each resume writes "1" and each pause writes "0" into
 * ACache under the TAG key, alongside Umeng page analytics for the same page name.
 */
package com.bradetec.kingmo.activity.old;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.library.utils.ACache;
import com.umeng.analytics.MobclickAgent;

@Title(middleText = "听一听", leftButtonBackgroundType = 2, rightButtonBackgroundType = 1, leftButtonClicked = "back")
@Bottom(show = false)
public class ListenActivity extends BaseActivity2 {
    private final String TAG = "ListenActivity";
    AnimationDrawable anim;
    ImageView mImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen);
        ActivityTitleManager.getInstance().init(this);
        mImage= (ImageView) findViewById(R.id.FTV_SwipyGoImg);
        // The layout must give this image an AnimationDrawable background, or this cast throws.
        anim = (AnimationDrawable) mImage.getBackground();
    }

    public void back() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Started on each resume, once the view is attached to the window, rather than in
        // onCreate.
        anim.start();
        ACache mCache = ACache.get(this);
        mCache.put(TAG,"1");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        ACache mCache = ACache.get(this);
        mCache.put(TAG,"0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
