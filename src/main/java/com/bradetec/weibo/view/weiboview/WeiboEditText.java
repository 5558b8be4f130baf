package com.bradetec.weibo.view.weiboview;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bradetec.weibo.R;
import com.bradetec.weibo.bean.AtItem;
import com.bradetec.weibo.bean.AtItemModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能介绍：编辑框 <被@的项>
 */

public class WeiboEditText extends EditText {

	public WeiboEditText(Context context) {
		super(context);
	}

	public WeiboEditText(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public WeiboEditText(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param callBack
	 *            回调对象
	 */
	public void init(WeiboTextChangeCallBack callBack) {
		// Call this before any input. The list, the buffer and the watcher are only created here,
		// and changeIndex lets the watcher shift item indexes.
		changeIndex = true;
		this.callBack = callBack;
		editContent = new StringBuffer();
		atItemList = new ArrayList<AtItem>();
		addTextChangedListener(new WeiboTextWatcher());
	}

	private StringBuffer editContent;
	private int editIndex;
	private boolean changeIndex;
	private List<AtItem> atItemList;
	private WeiboTextChangeCallBack callBack;

	/**
	 * @Title: getAtItemList
	 * @return List<AtItem> 返回类型
	 */
	public List<AtItem> getAtItemList() {
		return atItemList;
	}

	/**
	 * 
	 * @Title: addAtItem
	 * @param atItemModel
	 *            传递atiemModel即可
	 * @return void 返回类型
	 */
	public void addAtItem(AtItemModel atItemModel) {
		String atItemName = atItemModel.getName() + " ";
		// editIndex is the position just after the typed '@'. Example: an '@' at 4 gives editIndex
		// 5, and inserting "Tom " makes the item span 4 to 9, covering the '@' and the trailing
		// space.
		editContent.insert(editIndex, atItemName);
		int atLength = atItemName.length();
		// @的开始位置
		int startIndex = editIndex - 1;
		// @的结束位置
		int endIndex = editIndex + atLength;
		// Existing items are shifted before the new item is added, so the new item is not moved by
		// its own length.
		renewAtIndexList(editIndex, atLength);
		// 插入的item
		AtItem atItem = new AtItem();
		atItem.setAtTargetId(atItemModel.getId());
		atItem.setAtTargetType(atItemModel.getType());
		try {
			String atName = "@" + atItemName;
			// If encoding fails, the item is added with no name set.
			atName = URLEncoder.encode(atName, "UTF-8");
			atItem.setAtName(atName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		atItem.setStartIndex(startIndex);
		atItem.setEndIndex(endIndex);
		atItemList.add(atItem);
		// Places the cursor after the trailing space.
		refreshContent(endIndex);
	}

	/**
	 * @desc 更新 atItemList里面 at item的index
	 * @param renewIndex
	 *            位置
	 * @param addLength
	 *            增加的长度
	 */
	private void renewAtIndexList(int renewIndex, int addLength) {

		for (AtItem atItem : atItemList) {
			int startIndex = atItem.getStartIndex();
			int endIndex = atItem.getEndIndex();
			// Only items starting at or after the edit move. addLength is negative for deletions.
			if (startIndex >= renewIndex) {
				startIndex += addLength;
				endIndex += addLength;
			}
			atItem.setStartIndex(startIndex);
			atItem.setEndIndex(endIndex);
		}
	}

	/**
	 * @desc 删除item或item内的特定字符
	 * @param selectIndex
	 *            位置
	 */
	private boolean isEditAtItem(int selectIndex) {
		boolean isAtItem = false;
		// Walks backwards so remove(i) skips nothing. At most one item is removed per call.
		for (int i = atItemList.size() - 1; i >= 0; i--) {
			AtItem atItem = atItemList.get(i);
			int startIndex = atItem.getStartIndex();
			int endIndex = atItem.getEndIndex();
			// The bounds are strict, so an edit exactly at the '@' position leaves the item alone.
			if (selectIndex > startIndex && selectIndex < endIndex) {
				isAtItem = true;
				atItemList.remove(i);
				int deleteLength = startIndex - endIndex;
				editContent.delete(startIndex, endIndex);
				renewAtIndexList(startIndex, deleteLength);
				refreshContent(startIndex);
				break;
			}
		}
		return isAtItem;
	}

	/**
	 * @desc 刷新内容
	 * @param selectIndex
	 *            Edittext的setSelection
	 */
	private void refreshContent(int selectIndex) {
		// setText fires the watcher with the whole text. Keeping changeIndex false stops it from
		// shifting the indexes a second time.
		changeIndex = false;
		setText(getWeiboString(editContent.toString()));
		setSelection(selectIndex);
		changeIndex = true;
	}

	/**
	 * @desc 将字符串转化为<被@的项>
	 * @param strContent
	 *            要转换的字符串
	 * @return SpannableString 返回被@的项
	 */
	private SpannableString getWeiboString(String strContent) {
		SpannableString spannableString = new SpannableString(strContent);
		for (AtItem atItem : atItemList) {
			int startIndex = atItem.getStartIndex();
			int endIndex = atItem.getEndIndex();
			// Indexes must lie within the text, or setSpan throws.
			spannableString.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.linkfyColor)), startIndex, endIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	private class WeiboTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			boolean isUpdate = true;
			// When the edit falls inside an item, or a single deleted character is its '@',
			// isEditAtItem deletes the whole item and already shifts the indexes, so they are not
			// shifted here.
			if (!isEditAtItem(start)
					&& !(changeIndex && before == 1 && count == 0 && isEditAtItem(start + 1))) {
				isUpdate = true;
			} else {
				isUpdate = false;
			}
			if (changeIndex) {
				int addLength = count - before;
				if (isUpdate) {
					renewAtIndexList(start, addLength);
				}
			}
			// The buffer is resynced from the widget after every change outside an item. When
			// exactly one character was inserted, charAt(start) is that character.
			if (isUpdate) {
				editContent.setLength(0);
				editContent.append(s);
				if (count == 1 && s.charAt(start) == '@') {
					editIndex = start + 1;
					callBack.onInputAt();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
