package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;

import java.util.List;

//放置menu的网格
public class MenuGridViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * The drawable resource ids here act both as the pictures shown and as the switch keys for
     * clicks. An id that matches no case shows an icon but does nothing when tapped.
     */
    private List<Integer> imagelist;
    /**
     * Created once per adapter and reused by the VIP-card check on every click.
     */
    private LoginHelper mLoginHelper;

    public MenuGridViewAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.imagelist = list;
        mLoginHelper = new LoginHelper(context);
    }

    public int getCount() {
        return imagelist == null ? 0 : imagelist.size();    //防止为null数组长度crash
    }

    public Object getItem(int position) {
        // Returns the boxed drawable id at that position.
        return imagelist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The inflater is taken from the context each time a row is first built; the holder
            // then keeps the image view for recycled rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_imageview_item, null);
            viewHolder.iv_imagemenu = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getCount returns 0 for a null list, so this guard mostly protects direct calls.
        if (imagelist != null) {
            viewHolder.iv_imagemenu.setImageResource(imagelist.get(position));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActionParam mCustomActionParam;

                // The id is read when the click happens, so it reflects the list's content at that
                // position at click time, not at bind time.
                int curDataid = imagelist.get(position);
                switch (curDataid) {
                    // Each plain case builds a CustomActionParam with 3 and a fixed second value.
                    // It passes that to UmengCustomClickHelper only when getType is non-zero and
                    // getParam is non-null; otherwise the tap does nothing.
                    case R.drawable.yaoyiyao:
                        mCustomActionParam = new CustomActionParam(3, 19);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        break;
                    // Same pattern as above, with a second value of 38.
                    case R.drawable.cinema:
                        mCustomActionParam = new CustomActionParam(3, 38);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        break;
                    // Same pattern, with a second value of 42.
                    case R.drawable.games:
                        mCustomActionParam = new CustomActionParam(3, 42);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        break;
                    // Same pattern, with a second value of 35.
                    case R.drawable.ktv:
                        mCustomActionParam = new CustomActionParam(3, 35);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        break;
                    case R.drawable.tingchechang_yvyue:    //预约车位
                        // Same pattern, with a second value of 33.
                        mCustomActionParam = new CustomActionParam(3, 33);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        break;
                    case R.drawable.tingchechang_findcar://寻找车辆
                        // Same pattern, with a second value of 28.
                        mCustomActionParam = new CustomActionParam(3, 28);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        break;
                    case R.drawable.tingchechang_payfee:
                        // Same pattern, with a second value of 7.
                        mCustomActionParam = new CustomActionParam(3, 7);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        break;
                    // The license-switch drawable falls through into the bind-car case, so both
                    // icons run the same branch.
                    case R.drawable.tingchechang_licenseswitch:
                    case R.drawable.tingchechang_bindcar:
                        // The custom action with 56 runs only when LoginHelper reports a bound VIP
                        // card. Otherwise the VIP page opens.
                        if (mLoginHelper.isVipCardBound(false)) {
                            mCustomActionParam = new CustomActionParam(3, 56);
                            if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                                if (mCustomActionParam.getParam() != null) {
                                    //触发User Custom Action
                                    UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                    mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                                }
                            }
                        } else {
                            //未绑定会员卡时跳转至会员卡页面
                            TemplatePagesHelper mTemplatePagesHelper = new TemplatePagesHelper(context);
                            String urlstring = mTemplatePagesHelper.getLocalpathOrUrl_Setuser_Vip();
                            String activitytitle = context.getString(R.string.fragment_vip_title_str);
                            // This call also passes the clicked view v, while the charge-fee
                            // branch below uses the call without it.
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(context, activitytitle, urlstring, true, true, v);
                        }
                        break;
                    case R.drawable.tingchechang_chargefee:
                        // Same gate as the bind-car branch, but with a second value of 57 when a
                        // card is bound.
                        if (mLoginHelper.isVipCardBound(false)) {
                            mCustomActionParam = new CustomActionParam(3, 57);
                            if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                                if (mCustomActionParam.getParam() != null) {
                                    //触发User Custom Action
                                    UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                    mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                                }
                            }
                        } else {
                            //未绑定会员卡时跳转至会员卡页面
                            TemplatePagesHelper mTemplatePagesHelper = new TemplatePagesHelper(context);
                            String urlstring = mTemplatePagesHelper.getLocalpathOrUrl_Setuser_Vip();
                            String activitytitle = context.getString(R.string.fragment_vip_title_str);
                            // Opens the same VIP page and title as the bind-car branch, with the
                            // same two true flags.
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(context, activitytitle, urlstring, true, true);
                        }
                        break;
                    case R.drawable.tingchechang_quan://车位优惠券
                        // Same plain pattern, with a second value of 55.
                        mCustomActionParam = new CustomActionParam(3, 55);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        break;
                    case R.drawable.tingchechang_emptyplace://空闲车位
                        // Same plain pattern, with a second value of 54.
                        mCustomActionParam = new CustomActionParam(3, 54);
                        if (mCustomActionParam != null && mCustomActionParam.getType() != 0) {
                            if (mCustomActionParam.getParam() != null) {
                                //触发User Custom Action
                                UmengCustomClickHelper mstatClickHelper = new UmengCustomClickHelper();
                                mstatClickHelper.dealWithCustomAction(context, mCustomActionParam);
                            }
                        }
                        // There is no default case, so any drawable id not listed above makes the
                        // tap do nothing.
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the single image view, kept in the row tag so recycled cells skip findViewById.
     */
    public class ViewHolder {
        ImageView iv_imagemenu;
    }
}
