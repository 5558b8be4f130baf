/*
 * Shows a restaurant's comments by reusing ShopCommentListAdapter unchanged, so each row looks and
 * binds exactly like a shop comment row.
 */
package com.bradetec.kingmo.adapter.canting;

import android.content.Context;

import com.bradetec.kingmo.adapter.shanghu.ShopCommentListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.ShopCommentInfo;

import java.util.List;

/**
 * 餐厅详情里的评论列表，与商户评论列表显示相同
 */
public class CommentListAdapter extends ShopCommentListAdapter {

	public CommentListAdapter(Context context, List<ShopCommentInfo> list, APIHostInfo apiHostInfo) {
		super(context, list, apiHostInfo);
	}
}
