package com.bradetec.kingmo.formater;

import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 通过Json格式化为Ｌｉｓｔ对象
 */

public interface IFormatJSONData {
	/**
	 * 设置Listview
	 * 
	 * @param paramList
	 *            列表对象
	 */
	public abstract void setListItems(List<Map<String, Object>> paramList);

	/**
	 * 设置服务器连接失败
	 * 
	 * @param paramString
	 *            服务器连接失败
	 */
	public abstract void setServerConnectionError(Boolean paramString);

	/**
	 * 设置adapter
	 * 
	 * @param adapter
	 *            列表对象
	 */
	public abstract void setAdapter(BaseAdapter adapter);

	/**
	 * 得到adapter
	 * 
	 */
	public abstract BaseAdapter getAdapter();

	/**
	 * 格式化JSON,并且填充界面数据
	 * 
	 * @param iPage
	 *            页码
	 * @param iPageFrom
	 *            默认页码起始值
	 * @param mJSONString
	 *            JSON数据
	 * @return 返回最终的列表
	 */
	abstract List<Map<String, Object>> formatResponseJSON(int iPage, int iPageFrom,
                                                          String mJSONString);
}
