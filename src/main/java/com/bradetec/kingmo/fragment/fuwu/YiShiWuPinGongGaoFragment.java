/*
 * Shows the lost-and-found notices that are still waiting to be claimed, along with the service
 * desk's phone and address. onCreateView looks up the views and fills the contact rows, then
 * requests the notice list. The request's callback keeps only notices whose status is 2, inflates
 * one row for each kept notice and appends it to ll_container. The callback writes into views that
 * initView looks up, so initView must run first. Tapping the phone row dials the shown number, and
 * tapping the address row opens the in-app map at the desk's location.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.fuwu.LostNotice;
import com.bradetec.kingmo.bean.fuwu.LostNoticeItem;
import com.bradetec.kingmo.helper.CallHelper;
import com.bradetec.kingmo.helper.MapOidHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 类描述：遗失物品公告
 */
public class YiShiWuPinGongGaoFragment extends Fragment {
  /**
   * Status code of a notice still waiting for its owner; notices with any other status are dropped
   * from the list.
   */
  private static final int STATUS_DAIRENLING = 2; // 待认领
  private TextView tv_data_none,tv_service_line,tv_service_location1;
  private FragmentActivity mActivity;
  private View mView;
  private LinearLayout ll_service_line,ll_service_location1;
  private LinearLayout fuwu_phone,fuwu_address;
  private LinearLayout ll_container;
  /**
   * Kept from onCreateView so the asynchronous callback can inflate notice rows after that method
   * has returned.
   */
  private LayoutInflater mLayoutInflater;
  private ApiGetHelper mApiGetHelper;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_yishiwupingonggao, container,
        false);
    mLayoutInflater = inflater;
    // initView runs before initData because the request's callback writes into ll_container and
    // tv_data_none, which initView looks up.
    initView();
    initData();
    setToolBar();
    return mView;
  }

  private void initView() {
    ClickListener clickListener = new ClickListener();
    ll_container = (LinearLayout) mView.findViewById(R.id.ll_container);
    ll_service_line = (LinearLayout) mView.findViewById(R.id.ll_service_line);
    ll_service_location1 = (LinearLayout) mView.findViewById(R.id.ll_service_location1);
    tv_service_line = (TextView) mView.findViewById(R.id.tv_service_line);
    fuwu_phone = (LinearLayout) mView.findViewById(R.id.fuwu_phone);
    fuwu_address = (LinearLayout) mView.findViewById(R.id.fuwu_address);
    String tel = MapOidHelper.getPhoneYSWPGG();
    // An empty or null number hides the whole phone block instead of showing a blank label; the
    // address below follows the same rule.
    if (StringUtils.isNotEmpty(tel)) {
      tv_service_line.setText(tel);
    } else {
      fuwu_phone.setVisibility(View.GONE);
    }
    tv_service_location1 = (TextView) mView.findViewById(R.id.tv_service_location1);
    String address = MapOidHelper.getAddressYSWPGG();
    if (StringUtils.isNotEmpty(address)) {
      tv_service_location1.setText(address);
    } else {
      fuwu_address.setVisibility(View.GONE);
    }
    tv_data_none = (TextView) mView.findViewById(R.id.tv_data_none);
    ll_service_line.setOnClickListener(clickListener);
    ll_service_location1.setOnClickListener(clickListener);
  }

  private void initData() {
    mApiGetHelper = new ApiGetHelper(mActivity);
    mApiGetHelper.getLostNoticeList(new ApiGetResultCallback() {
      @Override
      public void onResult(Object object) {
        // A null result, a null or empty item list, null entries and notices of other statuses all
        // leave noticeList empty, which shows the no-data text. Example: statuses [2, 1, 2] keep
        // the first and third notices.
        List<LostNotice> noticeList = new ArrayList<LostNotice>();
        if (object != null) {
          APIResultInfo<List<LostNotice>> apiResult = (APIResultInfo<List<LostNotice>>) object;
          List<LostNotice> dataList = apiResult.getItems();
          if (dataList != null && dataList.size() > 0) {
            for (LostNotice data : dataList) {
              if (data != null) {
                if(data.getStatus() == STATUS_DAIRENLING){
                  noticeList.add(data);
                }
              }
            }
          }
        }
        if (noticeList.size() > 0) {
          tv_data_none.setVisibility(View.GONE);
          for (LostNotice lostNotice : noticeList) {
            List<LostNoticeItem> itemList = lostNotice.getItems();
            // A notice whose item list is null or empty gets no row, yet it still counts toward
            // hiding the no-data text, so the list area can end up blank.
            if (itemList != null && itemList.size() > 0) {
              // Each kept notice gets its own freshly inflated row, filled field by field from
              // items keyed by typeRemark. Items with other keys are ignored, and a key that
              // appears twice overwrites the earlier value.
              View layout = mLayoutInflater.inflate(R.layout.layout_lost_notice_item, null);
              for (LostNoticeItem item : itemList) {
                if ("get_lost_time".equals(item.getTypeRemark())) {
                  // The lost time is shown in the view with id tv_room.
                  TextView tv_date = (TextView) layout.findViewById(R.id.tv_room);
                  tv_date.setText(item.getValue());
                }
                if ("lost_objects_name".equals(item.getTypeRemark())) {
                  TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
                  tv_name.setText(item.getValue());
                }
                //遗失地点成为详情
                if ("lost_address".equals(item.getTypeRemark())) {
                  TextView tv_location = (TextView) layout.findViewById(R.id.tv_location);
                  tv_location.setText(item.getValue());
                }
              }
              ll_container.addView(layout);
            }
          }

        } else {
          tv_data_none.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Set during attach, which comes before onCreateView, so initData and setToolBar can use it;
    // the cast throws if the host is not a FragmentActivity.
    mActivity = (FragmentActivity) context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  private void setToolBar() {
    ToolBarManager.getInstance().init(mActivity, mView);
    ToolBarManager.getInstance().setTitle(
        mActivity.getString(R.string.fragment_title_yishiwupingongdao));
    ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mActivity.finish();
          }
        });
  }
  class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Taps that FastClickUtil reports as coming too soon after the previous one are dropped.
      if (FastClickUtil.isFastClick()) {
        return;
      }
      switch (v.getId()) {
        case R.id.ll_service_line:
          // Dials whatever text the label holds, which is the number set in initView.
          CallHelper.dialPhoneNumber(mActivity, tv_service_line
              .getText().toString());
          break;
        case R.id.ll_service_location1:
          BrowserJSInterface browserJSInterface = new BrowserJSInterface(mActivity);
          browserJSInterface.gotoBradetecMap(MapOidHelper.getFidYSWPGG(), MapOidHelper.getOidYSWPGG(),false);
          break;
        default:
          break;
      }
    }
  }
}
