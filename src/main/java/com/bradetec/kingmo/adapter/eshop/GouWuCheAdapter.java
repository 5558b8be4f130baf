/*
 * Backs a swipeable shopping-cart list, drawing one row per cart item and tracking two separate
 * sets of chosen item ids. mSelectedId is the checkout selection and is reported to the fragment
 * callback through selectChange. mSelectedIdDelete is used only while delete mode is on. Quantity
 * changes and deletions go first through EshopHelper, then update the shared listItems and redraw
 * the list. Multi-delete runs in this order: intoDeleteMode, the user picks rows, then delete(),
 * which asks for confirmation, removes each chosen item and leaves the mode.
 */
package com.bradetec.kingmo.adapter.eshop;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.EshopCartItemInfo;
import com.bradetec.kingmo.bean.EshopSKU;
import com.bradetec.kingmo.bean.EshopSpecification;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.fragment.eshop.GouWuCheFragment;
import com.bradetec.kingmo.helper.EshopHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.slidelistview.SlideBaseAdapter;
import com.bradetec.library.view.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.List;

public class GouWuCheAdapter extends SlideBaseAdapter {

    private Context context;
    private List<EshopCartItemInfo> listItems;
    private LayoutInflater listInflater;
    private APIHostInfo apiHostInfo;

    /**
     * Ids of items chosen for checkout outside delete mode. selectAll and unSelectAll replace this
     * list instead of clearing it, so callers should fetch it again through getSeletedId rather
     * than keep an old reference.
     */
    private List<Integer> mSelectedId;
    /**
     * Ids chosen while in delete mode. It starts empty each time the mode is entered or left.
     */
    private List<Integer> mSelectedIdDelete;

    private GouWuCheFragment.GouWuCheSelectCallback callback;

	/*
     * 侧滑菜单相关变量***************************************************************************************
	 */

    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        return super.getSlideModeInPosition(position);
    }

    @Override
    public int getFrontViewId(int position) {
        // Each row's front view is the cart item layout. There is no left back view (0), and
        // swiping reveals the right back view, the delete layout.
        return R.layout.fragment_eshop_cart_item;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.view_listview_delete;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, and Android needs each type to stay below
        // getViewTypeCount (2 here).
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

	/*
     * 本身变量***************************************************************************************
	 */

    public GouWuCheAdapter(Context context, List<EshopCartItemInfo> listItems,
                           APIHostInfo apiHostInfo, GouWuCheFragment.GouWuCheSelectCallback callback) {
        // listItems is stored by reference, not copied. deleteSelectId removes entries from it, so
        // the caller's list shrinks too.
        super(context);
        this.context = context;
        this.listItems = listItems;
        this.listInflater = LayoutInflater.from(context);
        this.apiHostInfo = apiHostInfo;
        mSelectedId = new ArrayList<Integer>();
        mSelectedIdDelete = new ArrayList<Integer>();
        this.callback = callback;
    }

	/*
     * 侧滑删除相关变量***************************************************************************************
	 */

    private boolean isDeleteMode = false;

    /**
     * Only acts on the switch from normal mode. It starts with an empty delete selection and
     * leaves the checkout selection untouched, so that selection comes back after the mode ends.
     */
    public void intoDeleteMode() {
        if (!isDeleteMode) {
            isDeleteMode = true;
            mSelectedIdDelete = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    /**
     * With nothing chosen, it just leaves delete mode and reports endDelete. Otherwise it shows a
     * confirm dialog, and Cancel keeps the adapter in delete mode with its choices intact.
     */
    public void delete() {
        if (isDeleteMode) {
            if (mSelectedIdDelete == null || mSelectedIdDelete.size() <= 0) {
                this.exitDeleteMode();
                callback.endDelete();
            } else {
                //弹出对话框确认
                String title = null;
                String message = context.getString(R.string.fragment_gouwuche_shanchu_confirm);
                SweetDialogHelper.showNormalDialog(context, title, message, new SweetDialogHelper.SweetDialogClickCallback() {
                    @Override
                    public void onClickCancel() {
                    }
                    @Override
                    public void onClickConfirm() {
                        // Callback order: startDelte, then each removal, then leave the mode, then
                        // endDelete, and last a selectChange carrying whatever checkout ids
                        // remain.
                        callback.startDelte();
                        deleteMutiSelect();
                        exitDeleteMode();
                        callback.endDelete();
                        callback.selectChange(mSelectedId);
                    }
                });
            }
        }
    }

    /**
     * The ids are copied to listIds first because deleteSelectId removes each id from
     * mSelectedIdDelete. Iterating that list directly while it shrinks would throw
     * ConcurrentModificationException.
     */
    private void deleteMutiSelect() {
        int countNews = 0;
        if (mSelectedIdDelete != null) {
            countNews = mSelectedIdDelete.size();
        }
        if (countNews > 0) {
            List<Integer> listIds = new ArrayList<>();
            for (Integer id : mSelectedIdDelete) {
                listIds.add(id);
            }
            for (Integer id : listIds) {
                deleteSelectId(id);
            }
        }
    }

    /**
     * Asks EshopHelper to delete the item, then mirrors the change locally. id is an Integer, so
     * both remove calls use remove(Object) and drop the value, not the element at that index.
     */
    private void deleteSelectId(Integer id) {
        EshopHelper eshopHelper = new EshopHelper(context);
        eshopHelper.cartItemDelete(id);
        if (mSelectedIdDelete != null) {
            mSelectedIdDelete.remove(id);
        }
        // A deleted item leaves the checkout selection too, so it is not counted or checked out.
        mSelectedId.remove(id);
        //本地删除
        EshopCartItemInfo deleteModel = null;
        for (EshopCartItemInfo cartItem : listItems) {
            if (cartItem != null) {
                if (cartItem.getId() == id) {
                    deleteModel = cartItem;
                    break;
                }
            }
        }
        // If no row carries the id, listItems is left unchanged but the selection lists have
        // already dropped it.
        if (deleteModel != null) {
            listItems.remove(deleteModel);
        }
        // When the last item goes, listIsNull is reported instead of redrawing. selectChange still
        // follows in both cases.
        if (listItems.size() == 0) {
            callback.listIsNull();
        } else {
            notifyDataSetChanged();
        }
        callback.selectChange(mSelectedId);
    }

    /**
     * Unlike intoDeleteMode, this always resets and redraws, even if the adapter was not in delete
     * mode.
     */
    public void exitDeleteMode() {
        isDeleteMode = false;
        mSelectedIdDelete = new ArrayList<>();
        notifyDataSetChanged();
    }

	/*
     * 选择相关***************************************************************************************
	 */

    public List<Integer> getSeletedId() {
        return mSelectedId;
    }

    /**
     * In delete mode every row id is chosen and no callback fires. In normal mode only items whose
     * SKU status is APP_ITEM_STATUS_NORMAL are chosen, and the new list is reported. Both paths
     * redraw so the checkboxes match.
     */
    public void selectAll() {
        if (isDeleteMode) {
            mSelectedIdDelete = new ArrayList<>();
            if (listItems != null && listItems.size() > 0) {
                for (int i = 0; i < listItems.size(); i++) {
                    try {
                        // A null item throws here and is skipped, so one bad row does not stop the
                        // loop.
                        mSelectedIdDelete.add(listItems.get(i).getId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            mSelectedId = new ArrayList<>();
            if (listItems != null && listItems.size() > 0) {
                for (int i = 0; i < listItems.size(); i++) {
                    try {
                        // Example: SKU statuses 1, -2 and -1 select only the first item. A null
                        // SKU throws and that item is skipped.
                        if (listItems.get(i).getSku().getStatus() == APP_ITEM_STATUS_NORMAL) {
                            mSelectedId.add(listItems.get(i).getId());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            callback.selectChange(mSelectedId);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the row's id to the set for the current mode, with no duplicates and no redraw, since
     * the clicked checkbox already shows its new state. A bad position is caught and printed.
     */
    public void selectIndex(int position) {
        if (isDeleteMode) {
            try {
                if (mSelectedIdDelete != null && listItems != null && listItems.size() > 0 &&
                        !mSelectedIdDelete.contains(listItems.get(position).getId())) {
                    mSelectedIdDelete.add(listItems.get(position).getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (mSelectedId != null && listItems != null && listItems.size() > 0) {
                    if (mSelectedId.contains(listItems.get(position).getId())) {
                        // Already selected: return early so no repeated selectChange is sent.
                        return;
                    } else {
                        mSelectedId.add(listItems.get(position).getId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.selectChange(mSelectedId);
        }
    }

    public void unSelectIndex(int position) {
        if (isDeleteMode) {
            try {
                if (mSelectedIdDelete != null && listItems != null && listItems.size() > 0 &&
                        mSelectedIdDelete.contains(listItems.get(position).getId())) {
                    // Integer.valueOf forces remove(Object). With an int id such as 3, remove
                    // would instead drop the element at index 3.
                    mSelectedIdDelete.remove(Integer.valueOf(listItems.get(position).getId()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (mSelectedId != null && listItems != null && listItems.size() > 0 && mSelectedId.contains(listItems.get(position).getId())) {
                    mSelectedId.remove(Integer.valueOf(listItems.get(position).getId()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reported even when nothing was removed, including after a caught exception.
            callback.selectChange(mSelectedId);
        }
    }

    /**
     * Only the normal-mode path notifies the callback, matching selectAll.
     */
    public void unSelectAll() {
        if (isDeleteMode) {
            mSelectedIdDelete = new ArrayList<>();
        } else {
            mSelectedId = new ArrayList<>();
            callback.selectChange(mSelectedId);
        }
        notifyDataSetChanged();
    }

    /**
     * Lowers the quantity by one. At a count of 1 or less it does not reach zero: it offers to
     * remove the item through deleteSelectId instead. Example: count 3 sends -1 to EshopHelper and
     * shows 2, while count 1 gives newCount 0 and opens the dialog.
     */
    public void jian(EshopCartItemInfo cartItem) {
        int newCount = cartItem.getCount() - 1;
        int ADJUST_COUNT = -1;
        if (newCount <= 0) {
            //数量减到0时确认是否移除
            String title = null;
            String message = context.getString(R.string.fragment_gouwuche_shifouyichu);
            SweetDialogHelper.showNormalDialog(context, title, message, new SweetDialogHelper.SweetDialogClickCallback() {
                @Override
                public void onClickCancel() {
                }

                @Override
                public void onClickConfirm() {
                    Integer id = cartItem.getId();
                    deleteSelectId(id);
                }
            });
        } else {
            EshopHelper eshopHelper = new EshopHelper(context);
            // EshopHelper receives the change (-1), not the new total. The local count is set
            // separately on the next line.
            eshopHelper.cartItemCountModify(cartItem.getId(), ADJUST_COUNT);
            cartItem.setCount(newCount);
            this.notifyDataSetChanged();
            // The unchanged selection is sent again after the count changes, as jia also does.
            callback.selectChange(mSelectedId);
        }
    }

    /**
     * Raises the quantity by one through EshopHelper with a +1 change, then updates the local
     * count. This method sets no upper limit.
     */
    public void jia(EshopCartItemInfo cartItem) {
        EshopHelper eshopHelper = new EshopHelper(context);
        int ADJUST_COUNT = 1;
        eshopHelper.cartItemCountModify(cartItem.getId(), ADJUST_COUNT);
        int newCount = cartItem.getCount() + 1;
        cartItem.setCount(newCount);
        this.notifyDataSetChanged();
        callback.selectChange(mSelectedId);
    }

	/*
     * 重载base方法***************************************************************************************
	 */

    @Override
    public int getCount() {
        // listItems must not be null here, unlike the null checks in the selection methods.
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an earlier item is removed.
        return position;
    }

    /**
     * The incoming convertView is not reused. Each call builds a fresh row from createConvertView,
     * so visibility, listeners and strike-through never carry over from another item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final EshopCartItemInfo cartItem = listItems.get(position);

        // The checkbox state comes from whichever id set matches the current mode.
        Boolean checked = false;
        if (isDeleteMode) {
            if (mSelectedIdDelete != null && cartItem != null && mSelectedIdDelete.contains(cartItem.getId())) {
                checked = true;
            }
        } else {
            if (mSelectedId != null && cartItem != null && mSelectedId.contains(cartItem.getId())) {
                checked = true;
            }
        }

        // Rows whose item or SKU is null get a blank row from createConvertView.
        if (cartItem == null || cartItem.getSku() == null) {
            return createConvertView(position);
        }

        final ViewHolder viewHolder = new ViewHolder();
        convertView = createConvertView(position);
        viewHolder.ll_cart_item = (LinearLayout) convertView.findViewById(R.id.ll_cart_item);
        viewHolder.ll_shixiao = (LinearLayout) convertView.findViewById(R.id.ll_shixiao);
        viewHolder.iv_shixiao = (ImageView) convertView.findViewById(R.id.iv_shixiao);
        viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
        viewHolder.chk_item = (CheckBox) convertView.findViewById(R.id.chk_item);
        viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        viewHolder.tv_discountprice = (TextView) convertView.findViewById(R.id.tv_discountprice);
        viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        viewHolder.tv_spec_2 = (TextView) convertView.findViewById(R.id.tv_spec_2);
        viewHolder.iv_jia = (ImageView) convertView.findViewById(R.id.iv_jia);
        viewHolder.iv_jian = (ImageView) convertView.findViewById(R.id.iv_jian);
        viewHolder.tv_count_2 = (TextView) convertView.findViewById(R.id.tv_count_2);
        viewHolder.ll_area_normalmode = (LinearLayout) convertView.findViewById(R.id.ll_area_normalmode);
        viewHolder.ll_area_deletemode = (LinearLayout) convertView.findViewById(R.id.ll_area_deletemode);
        viewHolder.delete = convertView.findViewById(R.id.tv_delete);
        // Delete mode swaps the normal area for the delete area. The checkbox is bound the same
        // way in both modes.
        if (isDeleteMode) {
            viewHolder.ll_area_normalmode.setVisibility(View.GONE);
            viewHolder.ll_area_deletemode.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_area_normalmode.setVisibility(View.VISIBLE);
            viewHolder.ll_area_deletemode.setVisibility(View.GONE);
        }
        convertView.setTag(viewHolder);

        //item重绘
        try {
            // Each section has its own try block, so a failure in one field, such as the price,
            // still lets the rest of the row fill in.
            EshopSKU eshopSKU = cartItem.getSku();
            if (eshopSKU != null) {
                //规格
                try {
                    List<EshopSpecification> specificationList = eshopSKU.getSpecifications();
                    if (specificationList != null && specificationList.size() > 0) {
                        // Example: specifications color=red and size=M build "color:red;size:M;",
                        // and the last ';' is then cut off.
                        String spec = "";
                        for (EshopSpecification eshopSpecification : specificationList) {
                            if (eshopSpecification != null && eshopSpecification.getName() != null && eshopSpecification.getValue() != null) {
                                //谨记分号也作为字符串的一部分
                                spec = spec + eshopSpecification.getName() + ":" + eshopSpecification.getValue() + ";";
                            }
                        }
                        // If no specification had both a name and a value, spec stays empty and
                        // the views are set to an empty string.
                        if (spec != null && !spec.equals("")) {
                            spec = spec.substring(0, spec.length() - 1);//去掉最后一个字符;
                        }
                        viewHolder.tv_spec.setText(spec + "");
                        viewHolder.tv_spec_2.setText(spec + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //数量
                try {
                    int count = cartItem.getCount();
                    viewHolder.tv_count.setText(count + "");
                    viewHolder.tv_count_2.setText(count + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //折扣价
                try {
                    // The main price shows the discount price when present, otherwise the regular
                    // price, each after the money_unit string.
                    String discountPrice = eshopSKU.getDiscountPrice();
                    if (discountPrice != null) {
                        viewHolder.tv_discountprice.setText(context.getString(R.string.money_unit) + discountPrice);
                    } else {
                        String price = eshopSKU.getPrice();
                        if (price != null) {
                            viewHolder.tv_discountprice.setText(context.getString(R.string.money_unit) + price);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //原有价
                try {
                    // The regular price appears, struck through, only for discounted SKUs.
                    // Otherwise tv_price keeps whatever the fresh layout holds.
                    if (eshopSKU.isDiscount()) {
                        String price = eshopSKU.getPrice();
                        if (price != null) {
                            viewHolder.tv_price.setText(context.getString(R.string.money_unit) + price);
                            viewHolder.tv_price.setPaintFlags(viewHolder.tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //图标
                try {
                    String imageUrl = eshopSKU.getImage();
                    if (imageUrl != null) {
                        // The SKU's image value is passed, with apiHostInfo's schema, host and
                        // context path and 180, through JSONTools.formatURL before loading.
                        imageUrl = JSONTools.formatURL(imageUrl, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
                        BitmapShowHelper.show(context, viewHolder.iv_icon, imageUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //名称
                final Goods goods = eshopSKU.getGoods();
                if (goods != null) {
                    try {
                        String name = goods.getName();
                        if (name != null) {
                            viewHolder.tv_name.setText(name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A tap on the normal-mode area opens the goods page by goods id.
                viewHolder.ll_area_normalmode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item whose SKU has no goods opens nothing. A fast repeat click is
                        // ignored so the goods page is not opened twice.
                        if (goods != null && !FastClickUtil.isFastClick()) {
                            int goodsId = goods.getId();
                            new TemplatePagesHelper(GouWuCheAdapter.this.context).goActivityGroupGoodsInfo(GouWuCheAdapter.this.context, goodsId, null);
                        }
                    }
                });
                //状态
                if (eshopSKU.getStatus() != APP_ITEM_STATUS_NORMAL && !isDeleteMode) {
                    viewHolder.chk_item.setEnabled(false);
                    this.greyTextView(viewHolder.ll_cart_item);
                    if (eshopSKU.getStatus() == APP_ITEM_STATUS_OUT_OF_STOCK) {
                        BitmapShowHelper.showImageRes(context, viewHolder.iv_shixiao, R.mipmap.ic_gouwuche_quehuo);
                        viewHolder.ll_shixiao.setVisibility(View.VISIBLE);
                    } else {
                        BitmapShowHelper.showImageRes(context, viewHolder.iv_shixiao, R.mipmap.ic_gouwuche_shixiao);
                        viewHolder.ll_shixiao.setVisibility(View.VISIBLE);
                    }
                    viewHolder.ll_shixiao.setOnClickListener(null);
                } else {
                    viewHolder.chk_item.setEnabled(true);
                    //选中状态
                    viewHolder.chk_item.setChecked(checked);
                    // The click handler checks set membership when tapped, not the checked value
                    // captured at bind time, so it toggles against the current state.
                    viewHolder.chk_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isDeleteMode) {
                                if (mSelectedIdDelete != null && mSelectedIdDelete.contains(cartItem.getId())) {
                                    // position was captured when the row was bound and is resolved
                                    // against listItems when the user taps.
                                    unSelectIndex(position);
                                } else {
                                    selectIndex(position);
                                }
                            } else {
                                if (mSelectedId != null && mSelectedId.contains(cartItem.getId())) {
                                    unSelectIndex(position);
                                } else {
                                    selectIndex(position);
                                }
                            }
                        }
                    });
                    viewHolder.ll_shixiao.setVisibility(View.GONE);
                    viewHolder.ll_shixiao.setOnClickListener(null);
                }
                //图标点击，不做处理
                viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                //加
                viewHolder.iv_jia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jia(cartItem);
                    }
                });
                //减
                viewHolder.iv_jian.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jian(cartItem);
                    }
                });
                //删除
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The swipe delete button removes the item right away, with no confirm
                        // dialog and without needing delete mode.
                        deleteSelectId(cartItem.getId());
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    //需要greytext的地方
    public void greyTextView(View viewParent) {
        // Walks the view tree depth-first and greys the text of every TextView. EditText is a
        // TextView subclass, and image views keep their look.
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    greyTextView(view);
                } else if (view instanceof TextView || view instanceof EditText) {
                    ((TextView) view).setTextColor(context.getResources().getColor(R.color.textColorLowgrey));
                } else if (view instanceof ImageView) {
                }
            }
        }
    }

    /**
     * Groups the row's child views. getView fills one per row and stores it as the row's tag.
     */
    public class ViewHolder {
        LinearLayout ll_cart_item;
        LinearLayout ll_shixiao;
        ImageView iv_shixiao;
        ImageView iv_icon;
        TextView tv_name;
        CheckBox chk_item;
        TextView tv_spec;
        TextView tv_spec_2;
        TextView tv_count;
        TextView tv_count_2;
        TextView tv_discountprice;
        TextView tv_price;
        ImageView iv_jia;
        ImageView iv_jian;
        LinearLayout ll_area_normalmode;
        LinearLayout ll_area_deletemode;
        View delete;
    }

    /*
     * APP_状态 SKU.status
     */
    public static final int APP_ITEM_STATUS_OFFSHELF = -1;//下架
    /**
     * Values compared against the SKU status in selectAll and getView. Only APP_ITEM_STATUS_NORMAL
     * counts as available for checkout.
     */
    public static final int APP_ITEM_STATUS_OUT_OF_STOCK = -2;//缺货
    public static final int APP_ITEM_STATUS_NORMAL = 1;//正常
}
