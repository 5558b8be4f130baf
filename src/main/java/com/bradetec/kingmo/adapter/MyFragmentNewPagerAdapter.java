/*
 * Shows a circular sequence of browser pages through a ViewPager that never holds more than three
 * fragments: one slot each for the previous, current and next item, or a single slot when there is
 * only one item. The constructor builds the fragments around the starting position. scrollPre and
 * scrollNext move the current index with wrap-around, rotate the slot list, and point the recycled
 * fragment at its new neighbour through injected JavaScript. After that, a deferred handler
 * message refreshes the adapter and snaps the pager back to the middle slot. instantiateItem and
 * destroyItem keep a position-to-fragment map that getFragment reads.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.bean.BrowserViewPagerParamterInfo;
import com.bradetec.kingmo.fragment.BrowserInnerFragment;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.library.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragmentNewPagerAdapter extends FragmentPagerAdapter {
	Context context;
	BrowserViewPagerParamterInfo browserViewPagerParamterInfo;
	/**
	 * Chooses where pages come from: 0 uses urls directly, -1 treats urls as file names or
	 * absolute links, and other values read ids and map 1–5 to templates.
	 */
	int type;
	List<Integer> ids;
	List<String> urls;
	List<String> params;
	TemplatePagesHelper templatePagesHelper;
	Map<Integer, BrowserInnerFragment> integerFragmentMap;
	/**
	 * Number of items in the whole sequence, as opposed to getCount, which is at most 3.
	 */
	int totalLength;
	/**
	 * Index of the item shown in the middle slot, kept within 0..totalLength-1.
	 */
	int nowIndex;
	ViewPager mViewPager;
	/**
	 * Slot order is previous, current, next; getItem and getItemId read it by pager position.
	 */
	List<BrowserInnerFragment> browserInnerFragmentList;
	/**
	 * Incremented for each new fragment, so every fragment gets its own id for the pager to find
	 * it by.
	 */
	private long nextItemId = System.currentTimeMillis();
	
	public MyFragmentNewPagerAdapter(Context context,FragmentManager fm,BrowserViewPagerParamterInfo browserViewPagerParamterInfo,ViewPager mViewPager)
	{
		super(fm);
		this.context=context;
		this.mViewPager=mViewPager;
		templatePagesHelper=new TemplatePagesHelper(context);
		this.browserViewPagerParamterInfo=browserViewPagerParamterInfo;
		type=browserViewPagerParamterInfo.getType();
		ids=browserViewPagerParamterInfo.getIds();
		urls=browserViewPagerParamterInfo.getUrls();
		params=browserViewPagerParamterInfo.getParams();
		integerFragmentMap=new HashMap<Integer, BrowserInnerFragment>();
		totalLength=getTotalLength();
		nowIndex=browserViewPagerParamterInfo.getPosition();
		browserInnerFragmentList=new ArrayList<BrowserInnerFragment>();
		if(totalLength>0)
		{
			if(totalLength==1)
			{
				BrowserInnerFragment browserInnerFragment= initInnerFragment(0);
				browserInnerFragmentList.add(browserInnerFragment);
			}else
			{
				// With 5 items and nowIndex 0, the slots load items 4, 0, 1, so scrolling back
				// from the first item wraps to the last.
				if(nowIndex==0)
				{
					browserInnerFragmentList.add(initInnerFragment(totalLength-1));
					browserInnerFragmentList.add(initInnerFragment(nowIndex));
					browserInnerFragmentList.add(initInnerFragment(nowIndex+1));
				}else if(nowIndex==totalLength-1)
				{
					browserInnerFragmentList.add(initInnerFragment(nowIndex-1));
					browserInnerFragmentList.add(initInnerFragment(nowIndex));
					browserInnerFragmentList.add(initInnerFragment(0));
				}else
				{
					browserInnerFragmentList.add(initInnerFragment(nowIndex-1));
					browserInnerFragmentList.add(initInnerFragment(nowIndex));
					browserInnerFragmentList.add(initInnerFragment(nowIndex+1));
				}
			}
		}

	}
	/**
	 * Moves one item back. The last slot's fragment is moved to the front and reloaded with the
	 * item before the new current one. From index 0 with 5 items, nowIndex becomes 4 and the
	 * recycled fragment loads item 3.
	 */
	public void scrollPre()
	{

			minusNowIndex();
			if(browserInnerFragmentList!=null&&browserInnerFragmentList.size()>1)
			{
				BrowserInnerFragment browserInnerFragment=browserInnerFragmentList.get(browserInnerFragmentList.size()-1);
				browserInnerFragmentList.remove(browserInnerFragment);
				browserInnerFragmentList.add(0,browserInnerFragment);
				// Wraps the new previous neighbour: when the current index is 0 it is the last
				// item.
				if(nowIndex==0)
				{
					loadInnerJavascript(browserInnerFragment,totalLength-1);
				}else
				{
					loadInnerJavascript(browserInnerFragment,nowIndex-1);
				}
				// The view is refreshed on a later message rather than inline, so the pager is not
				// changed while it is handling the scroll.
				delayToSetItemCenterAndNotify(0);
			}
	}
	/**
	 * Moves one item forward. The first slot's fragment is moved to the end and reloaded with the
	 * item after the new current one, wrapping to 0 when the current index is the last.
	 */
	public void scrollNext()
	{

			addNowIndex();
			if(browserInnerFragmentList!=null&&browserInnerFragmentList.size()>1)
			{
				BrowserInnerFragment browserInnerFragment=browserInnerFragmentList.get(0);
				browserInnerFragmentList.remove(browserInnerFragment);
				browserInnerFragmentList.add(browserInnerFragment);
				if(nowIndex==totalLength-1)
				{
					loadInnerJavascript(browserInnerFragment,0);
				}else
				{
					loadInnerJavascript(browserInnerFragment,nowIndex+1);
				}
				delayToSetItemCenterAndNotify(0);
			}
	}
	/**
	 * Sleeps on a worker thread for time milliseconds, then posts to a Handler bound to the
	 * calling thread's Looper, so this must be called from a thread that has one.
	 */
	private void delayToSetItemCenterAndNotify(final int time) {
		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(final Message msg) {
				super.dispatchMessage(msg);
				int length= getTotalLength();
				if(length>0)
				{
					// keep the current page in the middle slot when there is more than one
					int shouyePostion = 0;
					if(length == 1)
					{
						shouyePostion = 0;
					}else
					{
						shouyePostion = 1;
					}
					// Because getItemPosition returns POSITION_NONE, this makes the pager re-place
					// every slot after the list rotation.
					MyFragmentNewPagerAdapter.this.notifyDataSetChanged();
					mViewPager.setCurrentItem(shouyePostion, false);
				}
			}
		};

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}
	/**
	 * Advances with wrap-around: with 5 items, index 4 becomes 0.
	 */
	private void addNowIndex()
	{
		if(nowIndex==totalLength-1)
		{
			nowIndex=0;
		}else
		{
			++nowIndex;
		}
	}
	/**
	 * Steps back with wrap-around: with 5 items, index 0 becomes 4.
	 */
	private void minusNowIndex()
	{
		if(nowIndex==0)
		{
			nowIndex=totalLength-1;
		}else
		{
			--nowIndex;
		}
	}
	/**
	 * Returns the fragment's own id rather than its slot, so a fragment keeps its identity after
	 * it moves between slots.
	 */
	@Override
	public long getItemId(int position) {
		BrowserInnerFragment browserInnerFragment=browserInnerFragmentList.get(position);
		return browserInnerFragment.getItemId();
	}
	/**
	 * Creates a fragment for one item. It resolves the page URL for the current type, sets its
	 * arguments, then sends the item's detail JavaScript.
	 */
	private BrowserInnerFragment initInnerFragment(int position)
	{
		BrowserInnerFragment browserInnerFragment=new BrowserInnerFragment();
		// A distinct id, seeded from the creation time, becomes the id returned by getItemId.
		browserInnerFragment.setItemId(nextItemId++);
		String url=null;
		// Hash of the current time, shared by the JS helper and the browser arguments so they
		// refer to the same page setup.
		String token=MD5.getMD5(""+System.currentTimeMillis());
		if(type==0)
		{
			url=urls.get(position);
		}else if(type==-1)
		{
			String fileName=urls.get(position);
			if(fileName!=null)
			{
				if(fileName.indexOf("http://")!=0&&fileName.indexOf("https://")!=0)
				{
					url=new BrowserJSInterface(context).getHtmlContentPath()+fileName;
				}else
				{
					url=fileName;
				}
				if(params!=null)
				{
					String param=params.get(position);
					if(param!=null)
					{
						BrowserJSHelper browserJSHelper=new BrowserJSHelper(context,token);
						browserJSHelper.setNormalPageParamter(fileName, param, 5);
					}
				}

			}
		}else
		{
			// Types 1–5 store the id through BrowserJSHelper and then use the matching template
			// page; other values leave url null.
			int id=ids.get(position);
			switch (type) {
				case 1:
					BrowserJSHelper browserJSHelper1=new BrowserJSHelper(context,token);
					browserJSHelper1.setShopPageParamter(String.valueOf(id));
					url=templatePagesHelper.getLocalpathOrUrl_Shop();
					break;
				case 2:
					BrowserJSHelper browserJSHelper2=new BrowserJSHelper(context,token);
					browserJSHelper2.setShopPageParamter(String.valueOf(id));
					url=templatePagesHelper.getLocalpathOrUrl_Food();
					break;
				case 3:
					BrowserJSHelper browserJSHelper3=new BrowserJSHelper(context,token);
					browserJSHelper3.setCouponPageParamter(String.valueOf(id));
					url=templatePagesHelper.getLocalpathOrUrl_Coupon();
					break;
				case 4:
					BrowserJSHelper browserJSHelper4=new BrowserJSHelper(context,token);
					browserJSHelper4.setActivityPageParamter(String.valueOf(id));
					url=templatePagesHelper.getLocalpathOrUrl_Active();
					break;
				case 5:
					BrowserJSHelper browserJSHelper5=new BrowserJSHelper(context,token);
					browserJSHelper5.setGiftPageParamter(String.valueOf(id));
					url=templatePagesHelper.getLocalpathOrUrl_Jifen();
					break;
				default:
					break;
			}
		}
		// With no resolved URL the fragment gets no arguments.
		if(url!=null)
		{
			L.d("getItem:"+url);
			Bundle bundle = new Bundle();
			boolean isNeedCacheList = Boolean.valueOf(true);
			boolean isOpenBackButton = Boolean.valueOf(false);
			boolean isCanPullDownRefresh = Boolean.valueOf(true);
			BrowserParamterInfo browserinfo=new BrowserParamterInfo(null, url, isNeedCacheList, isOpenBackButton, isCanPullDownRefresh,token);
			bundle.putSerializable("browser_info", browserinfo);
			browserInnerFragment.setArguments(bundle);
		}
		loadInnerJavascript(browserInnerFragment,position);
		return browserInnerFragment;
	}
	/**
	 * Returns fragments that have already been built, so the pager creates none itself.
	 */
	@Override
	public Fragment getItem(int position) {
		L.d("0115 getItem:"+position);
		return browserInnerFragmentList.get(position);
	}
	/**
	 * Records which fragment sits at each pager position so that getFragment can look it up.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		L.d("0115 instantiateItem:"+position);
		BrowserInnerFragment browserInnerFragment=(BrowserInnerFragment) super.instantiateItem(container, position);
		if(integerFragmentMap!=null)
		{
			integerFragmentMap.put(position, browserInnerFragment);
		}
		return browserInnerFragment;
	}

	/**
	 * Builds a publicjs.getDetailInfo call with the item's id for types 1–5. For any other type
	 * the script stays empty, but it is still passed on.
	 */
	private void loadInnerJavascript(BrowserInnerFragment browserInnerFragment,int position)
	{
		String js = "";
		int id=ids.get(position);
		switch (type) {
		case 1:
			js = String.format("publicjs.getDetailInfo('%1$s');", id);
			break;
		case 2:
			js = String.format("publicjs.getDetailInfo('%1$s');", id);
			break;
		case 3:
			js = String.format("publicjs.getDetailInfo('%1$s');", id);
			break;
		case 4:
			js = String.format("publicjs.getDetailInfo('%1$s');", id);
			break;
		case 5:
			js = String.format("publicjs.getDetailInfo('%1$s');", id);
			break;
		default:
			break;
		}
		browserInnerFragment.loadJavascript(js);
	}

	/**
	 * Only drops the position from the lookup map.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		L.d("0115 destroyItem:"+position);
		if(integerFragmentMap!=null)
		{
			integerFragmentMap.remove(position);
		}
	}

	/**
	 * Returns 0 when there are no items, 1 for a single item, and otherwise 3 for the previous,
	 * current and next slots.
	 */
	@Override
	public int getCount() {
		int result=0;
		if(totalLength>0)
		{
			if(totalLength==1)
			{
				result=1;
			}else
			{
				result=3;
			}
		}
		return result;
	}
	/**
	 * Returns null for a position that is not currently instantiated.
	 */
	public BrowserInnerFragment getFragment(int position)
	{
		BrowserInnerFragment browserInnerFragment=null;
		if(integerFragmentMap!=null)
		{
			browserInnerFragment=integerFragmentMap.get(position);
		}
		return browserInnerFragment;
	}
	/**
	 * Types 0 and -1 count urls; every other type counts ids.
	 */
	public int getTotalLength()
	{
		int length = 0;
		if (type == 0) {
			length = urls.size();
		}else if(type == -1)
		{
			length = urls.size();
		}
		else {
			length = ids.size();
		}
		return length;
	}

	/**
	 * Forces the pager to re-place all items after each notifyDataSetChanged, which the slot
	 * rotation depends on.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
}
