package com.bradetec.kingmo.formater;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通过Json格式化为Ｌｉｓｔ对象
 * @param <T>
 * 列表元素类型
 */

public interface IFormatJSONData2<T> {
	/**
	 * 设置Listview
	 *
	 * @param paramList
	 *            列表对象
	 */
	public abstract void setListItems(List<T> paramList);

	/**
	 * 设置服务器连接失败
	 *
	 * @param paramBoolean
	 *            服务器连接失败
	 */
	public abstract void setServerConnectionError(Boolean paramBoolean);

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
	List<T> formatResponseJSON(int iPage, int iPageFrom,
                                                            String mJSONString);
}
