/*
 * Pages a fixed list of ImageViews in a ViewPager: each view is added to the pager when its page
 * is created and removed when it is destroyed, with positions reduced modulo the view count. When
 * a URL list is given, tapping a page formats that page's URL with the schema, host and context
 * path and opens the image gallery, with FastClickUtil filtering rapid repeat taps.
 */
package com.bradetec.weibo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.weibo.helper.common.JSONTools;

import java.util.List;

public class ImageBannerAdapter extends PagerAdapter{
	
	private Context context;
	private List<String> url;
	private String mSchema;
	private String mHost;
	private String mContextPath;
	int mAdHeight;
	List<ImageView> imageViewList;
	ViewPager viewpager_act;

	/**
	 * Leaves context and the URL list null, so taps on pages do nothing.
	 */
	public ImageBannerAdapter( List<ImageView> list, ViewPager view)
	{
		imageViewList=list;
		viewpager_act=view;
	}
	
	public ImageBannerAdapter( Context context,List<ImageView> list, List<String> urlStr, ViewPager view,String schema,String host,String contextPath,int adHeight)
	{
		this.context= context;
		this.url = urlStr;
		imageViewList=list;
		viewpager_act=view;
		mSchema=schema;
		mHost=host;
		mContextPath=contextPath;
		mAdHeight=adHeight;
	}

	

	@Override
	public int getCount() {
		return imageViewList.size();

	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}


	@Override
    public void destroyItem(View container, int position, Object object) {
		// The modulo maps a page to a view, e.g. with 3 views, position 4 removes view 1.
		position = position % imageViewList.size();
		
	    viewpager_act.removeView(imageViewList.get(position));
    } 
	
	
	 @Override
     public Object instantiateItem(View container, final int position) 
	 {
		 int index = position%imageViewList.size();  
		 
		 final ImageView view = imageViewList.get(index);
		 view.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View arg0) {
				if (url != null && !FastClickUtil.isFastClick()) {
					L.i("instantiateItem", position+","+url.get(position));
					L.i("url", url.get(position));
					String urlLink=url.get(position);
					urlLink= JSONTools.formatURL(urlLink,mSchema,mHost,mContextPath);
					ActivityStartHelper.goActivityImageGallery(context, urlLink);
				}
			}
		 });
		 
		 // Adds only a detached view, so a view already in the pager is not added twice. A
		 // positive mAdHeight fixes the height and lets adjustViewBounds scale the width.
		 if(view.getParent()==null)
		 {
			 if(mAdHeight>0) {
				 view.setAdjustViewBounds(true);
				 ViewGroup.LayoutParams  vp =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAdHeight);
				 view.setLayoutParams(vp);//也可以在layout中修改android:adjustViewBounds="true"
			 }
        	viewpager_act.addView(view);
		 }
        return view;
	 }
}
