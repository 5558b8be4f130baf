/*
 * Holds a title, a back-icon flag and a fragment class name. The constructor is the only place
 * these three fields are set, and the getters just return them, so an instance never changes after
 * it is built.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

/**
 * 嵌套Fragment的Activity参数：标题、是否显示返回按钮、Fragment类名
 */
public class FragmentNestParamterInfo implements Serializable {

	private String title;
	private boolean showBackIcon;
	private String fragmentName;

	/**
	 * Stores the values as given, with no checks; a null title or fragmentName is kept as null.
	 */
	public FragmentNestParamterInfo(String title, boolean showBackIcon, String fragmentName) {
		this.title = title;
		this.showBackIcon = showBackIcon;
		this.fragmentName = fragmentName;
	}

	public String getTitle() {
		return title;
	}

	public boolean getShowBackIcon() {
		return showBackIcon;
	}

	public String getFragmentName() {
		return fragmentName;
	}
}
