/*
 * Rotates a list of ad titles through two text lines, sliding to the next title every 5 s and
 * opening the current ad's link on tap. setData stores the list and host info, and beginScroll
 * draws the first pair and queues a message on handler. Each delivered message runs
 * startAnimation, queues the next message and advances nowIndex. stopScroll only clears
 * scrollFlag; the queued message then finds it false and the chain ends.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.AdCommon;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

/**
 * @ClassName: MyToutiaoScroller
 * @Description: 用于首页的广告文字轮播，支持启动，停止，修改显示数据
 */
public class MyToutiaoScroller extends LinearLayout {

    public MyToutiaoScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);

        // The inflated content view holds both text lines, and it is the view that gets animated
        // and clicked.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_home_toutiao_content, null);
        tv1 = (TextView) view.findViewById(R.id.tv_toutiao1);
        tv2 = (TextView) view.findViewById(R.id.tv_toutiao2);
        addView(view);
    }

    Scroller mScroller = null;
    /**
     * nowIndex points at the ad on the first line. It may reach adList.size() and is wrapped back
     * to 0 when next read.
     */
    int nowIndex = 0;
    /**
     * scrollFlag gates the handler loop and is checked each time a message arrives.
     */
    boolean scrollFlag = false;

    List<AdCommon> adList;
    APIHostInfo apiHostInfo;
    View view;
    TextView tv1;
    TextView tv2;

    /**
     * 绑定需要显示的数据
     * 
     * @param stringList 需要展示的文字内容 void
     */
    public void setData(List<AdCommon> stringList, APIHostInfo apiHostInfo) {
        // The list reference is kept as given; beginScroll must be called afterwards for anything
        // to show.
        adList = stringList;
        this.apiHostInfo = apiHostInfo;
    }

    public void beginScroll() {
        // Only null is checked here, but the list must hold at least one item, since showText
        // reads index 0.
        if (adList != null) {
            scrollFlag = true;
            showText();
            // Removing any pending message first keeps repeated calls from starting a second 5 s
            // chain.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    public void stopScroll() {
        scrollFlag = false;
    }

    public boolean isScroll() {
        return scrollFlag;
    }

    private void showText() {
        // After the handler's increment nowIndex can be one past the end, so it wraps here.
        if (nowIndex >= adList.size()) {
            nowIndex = 0;
        }
        final AdCommon adCommon = adList.get(nowIndex);
        if (adCommon != null) {
            tv1.setText(adCommon.getName());
            // The click target is the first-line ad, and FastClickUtil filters rapid repeat taps.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FastClickUtil.isFastClick()) {
                        String url = adCommon.getUrl();
                        JSONTools.openAdURL(getContext(), url, apiHostInfo.getSchema(), apiHostInfo.getHost(),
                                apiHostInfo.getContextPath(), false);
                    }
                }
            });

        }
        AdCommon adCommon2 = null;
        // The second line shows the following ad and wraps to the first; with A,B,C and nowIndex 2
        // the lines read C and A. With one ad both lines show it.
        if (nowIndex + 1 >= adList.size()) {
            adCommon2 = adList.get(0);
        } else {
            adCommon2 = adList.get(nowIndex + 1);
        }
        if (adCommon2 != null) {
            tv2.setText(adCommon2.getName());

        }
    }

    TranslateAnimation animation;

    private void startAnimation() {
        // Resets any scroll offset; the slide itself is a view animation on the content view.
        scrollTo(0, 0);
        showText();// 在开始动画前，把文字更换了
        // Slides the content view up by 20 dp over 600 ms at constant speed. Fill-after holds it
        // there until the next call redraws the texts and starts again from offset 0.
        animation = new TranslateAnimation(0, 0, 0, -UnitUtil.dip2px(getContext(), 20));
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(600);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        // 设置动画监听器，在动画结束时会回调此监听器的方法
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // By the time the animation ends the handler has already advanced nowIndex, so the
                // click target moves to the ad that was on the second line. For example, with
                // A,B,C, after the third slide nowIndex is 3, wraps to 0, and a tap opens A.
                if (nowIndex >= adList.size()) {
                    nowIndex = 0;
                }

                final AdCommon adCommon = adList.get(nowIndex);
                if (adCommon != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FastClickUtil.isFastClick()) {
                                String url = adCommon.getUrl();
                                JSONTools.openAdURL(getContext(), url, apiHostInfo.getSchema(), apiHostInfo.getHost(),
                                        apiHostInfo.getContextPath(), false);
                            }
                        }
                    });

                }
            }

        });

    }

    final Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Messages that arrive after stopScroll are dropped and not re-sent, which ends the
            // loop.
            if (msg.what == 0 && scrollFlag) {
                startAnimation();
                handler.sendEmptyMessageDelayed(0, 5000);
                // The increment comes after startAnimation, so that call's texts still use the old
                // index while onAnimationEnd sees the new one.
                nowIndex++;
            }
        }

    };

}
