/*
 * Shows a list of ImageViews as ViewPager pages, picking each page's view by position modulo the
 * list size. A tap on a page opens its ad link and reports the click.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {

    private List<String> url;
    List<ImageView> imageViewList;
    ViewPager viewpager_act;
    private Context context;
    private String mSchema, mHost, mContextPath;

    /**
     * Leaves context, url and the host parts null; only the longer constructor supplies what the
     * click handler uses.
     */
    public AdPagerAdapter(List<ImageView> imgLIst, ViewPager viewpager_act) {
        this.imageViewList = imgLIst;
        this.viewpager_act = viewpager_act;
    }

    public AdPagerAdapter(Context context,List<ImageView> imgLIst, List<String> url
            , ViewPager viewpager_act,String schema, String host,String contextPath) {
        this.context=context;
        this.url = url;
        this.imageViewList = imgLIst;
        this.viewpager_act = viewpager_act;
        this.mSchema=schema;
        this.mHost=host;
        this.mContextPath=contextPath;
    }

    @Override
    public int getCount() {
        // Because the count equals the list size, positions run from 0 to size - 1 and the modulo
        // leaves them unchanged. An empty list gives no pages.
        return imageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0==arg1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        int newPosition = position % imageViewList.size();
        viewpager_act.removeView(imageViewList.get(newPosition));
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        int newPosition = position % imageViewList.size();

        final View view = imageViewList.get(newPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()){
                    // url is indexed by the raw position, so it needs an entry for each page
                    // position.
                    L.i("instantiateItem", position + "," + url.get(position));
                    L.i("url", url.get(position));

                    String urlLink = url.get(position);
                    JSONTools.openAdURL(context, urlLink, mSchema,
                            mHost, mContextPath,false);
                    // A page reports its click only when a tag has been set on its view.
                    Object obj = view.getTag();
                    if (obj != null){

                        ApiGetHelper api = new ApiGetHelper(context);
                        api.reportAdClick(obj);
                    }
                }
            }
        });
        // Views are reused across instantiations, and adding one that still has a parent would
        // throw IllegalStateException.
        if(view.getParent() == null){
            viewpager_act.addView(view);
        }
        return view;
    }
}
