/*
 * Lists the user's hotel bookings in a pull-to-refresh list with a quick-return header. onAttach
 * stores the activity, and onCreateView builds the API helper, the list and the toolbar;
 * initListView also fires the first request. Each response goes through resolveData, which merges
 * it into mBookedList, the list behind the adapter. Pulling down clears the list and adapter and
 * requests again, while a load-more event calls resolveData(null), which only marks that no more
 * data exists. mServerConnectionError records whether the last request returned nothing, and it is
 * passed to the no-more-data and empty views.
 */
package com.bradetec.kingmo.fragment.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MineHotelBookAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.HotelBookRecord;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.List;

public class MineHotelFragment extends Fragment{
	
	private View mView;
	private LayoutInflater mLayoutInflater;
	private FragmentActivity mActivity;
	
	private ApiGetHelper mApiGetHelper;

	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private PullToRefreshListView2 mPullListView;
	private ListView mListView;
	
	/**
	 * Shared with the adapter once one is created, so adding items here and calling
	 * notifyDataSetChanged updates the rows shown.
	 */
	private List<HotelBookRecord> mBookedList;

	private MineHotelBookAdapter mineHotelBookAdapter;
	
	/**
	 * Stays null until the first response arrives; it is set true when the callback receives null.
	 */
	private Boolean mServerConnectionError;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mine_hotel, container, false);
		mLayoutInflater = inflater;

		initData();
		initListView();
		setToolBar();
		return mView;
	}

	private void initData() {
		mApiGetHelper = new ApiGetHelper(mActivity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	
	private void initListView() {
		
		// The helper builds its own pull-to-refresh list view, which is then placed into
		// rl_list_container.
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
		View view = mQRHhelper.createView();
		ViewGroup listViewContainer = (ViewGroup) mView.findViewById(R.id.rl_list_container);
		listViewContainer.addView(view);
		mListView = mQRHhelper.getListView();
		mPullListView=mQRHhelper.getPullListView();
		// Pull-up loading is turned off while scroll loading and pull-down refresh stay on.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
				// Clearing first means the fresh response replaces the old rows instead of being
				// appended to them.
				resetRequest();
				requestServiceList();
			}
			
			@Override
			public void onPullUpToRefresh() {
				// No further page is requested; passing null just tells the pull list that there
				// is no more data.
				resolveData(null);
			}
		});
		mListView.setSelector(R.drawable.md_transparent);
		requestServiceList();
	}
	
	private void requestServiceList() {
		
		mApiGetHelper.getHotelBookList(new ApiGetResultCallback() {
			@Override
			public void onResult(Object object) {
				if(object != null){
					
					mServerConnectionError = false;
					
					@SuppressWarnings("unchecked")
					APIResultInfo<List<HotelBookRecord>> apiResult =(APIResultInfo<List<HotelBookRecord>>) object;
                    List<HotelBookRecord> list =apiResult.getItems();
					
                    resolveData(list);
				}else{
					// The list is not touched on failure; the flag takes effect the next time
					// resolveData runs.
					mServerConnectionError = true;
				}
			}
		});
		
	}
	
	private void resolveData(List<HotelBookRecord> list) {
		
		// Null arrives from a load-more event, or when the response has no items.
		if(list == null){
			mPullListView.setHasMoreData(false, mServerConnectionError);
		}
		if(list!=null && list.size()>0){
			if(mBookedList == null){
				// The first non-empty response becomes the backing list itself, and later ones are
				// appended to it, so pages of 3 and then 2 items give 5 rows.
				mBookedList = list;
			}else{
				mBookedList.addAll(list);
			}
		}
		
		if(mBookedList!=null && mBookedList.size()>0){
			
			// An adapter is created once after each reset and bound to mBookedList; later calls
			// only refresh it.
			if(mineHotelBookAdapter==null){
				mineHotelBookAdapter =new MineHotelBookAdapter(mActivity, mBookedList);
				 mListView.setAdapter(mineHotelBookAdapter);
			}else{
				mineHotelBookAdapter.notifyDataSetChanged();
			}
			mQRHhelper.hideNoDataView();
			
		}else{
			// When nothing has been loaded since the last reset, the empty view is shown, using
			// the error flag to decide what it says.
			mQRHhelper.showNoDataView(mServerConnectionError);
		}
	}
	
	private void resetRequest(){
		// Dropping the adapter forces resolveData to build a new one around the next list, because
		// the old adapter still points at the old list.
		mBookedList = null;
		mineHotelBookAdapter = null;
	}
	
	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.string_title_wodejiudianyuding));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

}
