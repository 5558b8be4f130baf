/*
 * Bundles the settings for opening a page: a title, a URL, whether the title may change and
 * whether a share button shows, plus optional VP data and a refresh flag. It is Serializable, so
 * an instance can be passed whole wherever Java serialization is used. Three constructors fill
 * growing subsets of the fields, and any field a constructor skips keeps its initializer.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class BrowserParamterInfo implements Serializable {

	// 跳转的标题
	private String title;
	// 网址
	private String url;
	// 标题是否能修改
	private Boolean canChangeTitle;
	// 是否可以显示分享按钮
	private Boolean canShowShareButton;
	// true 是从VP进入
	private Boolean isFromVP = false;
	// 是否显示圆点颜色
	private Boolean showHighLight = false;
	// 判断VP 是否需要传过来的token
	private String vpToken = "";
	
	/**
	 * Unlike the Boolean fields above, this is a primitive, so it reads false until the
	 * seven-argument constructor or setCanRefresh sets it.
	 */
	private boolean canRefresh;

	/**
	 * Leaves isFromVP and showHighLight false, vpToken at its initializer and canRefresh false.
	 */
	public BrowserParamterInfo(String title, String url, Boolean canChangeTitle, Boolean canShowShareButton) {
		super();
		this.title = title;
		this.url = url;
		this.canChangeTitle = canChangeTitle;
		this.canShowShareButton = canShowShareButton;
	}

	/**
	 * Sets the VP pair but still leaves canRefresh false. Passing null for isFromVP replaces the
	 * false default, and getIsFromVP then returns null.
	 */
	public BrowserParamterInfo(String title, String url, Boolean canChangeTitle, Boolean canShowShareButton,
			Boolean isFromVP, String vpToken) {
		super();
		this.title = title;
		this.url = url;
		this.canChangeTitle = canChangeTitle;
		this.canShowShareButton = canShowShareButton;
		this.isFromVP = isFromVP;
		this.vpToken = vpToken;
	}

	/**
	 * The only constructor that sets canRefresh. canRefresh comes before isFromVP, so the argument
	 * order differs from the six-argument form. showHighLight can only be changed through its
	 * setter.
	 */
	public BrowserParamterInfo(String title, String url, Boolean canChangeTitle, Boolean canShowShareButton, boolean canRefresh,
			Boolean isFromVP, String vpToken) {
		super();
		this.title = title;
		this.url = url;
		this.canChangeTitle = canChangeTitle;
		this.canShowShareButton = canShowShareButton;
		this.isFromVP = isFromVP;
		this.vpToken = vpToken;
		this.canRefresh = canRefresh;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Boolean getCanChangeTitle() {
		return canChangeTitle;
	}

	public void setCanChangeTitle(Boolean canChangeTitle) {
		this.canChangeTitle = canChangeTitle;
	}

	public Boolean getCanShowShareButton() {
		return canShowShareButton;
	}

	public void setCanShowShareButton(Boolean canShowShareButton) {
		this.canShowShareButton = canShowShareButton;
	}

	/**
	 * Returns a Boolean, so a caller that unboxes it gets a NullPointerException if null was
	 * stored.
	 */
	public Boolean getIsFromVP() {
		return isFromVP;
	}

	public void setIsFromVP(Boolean isFromVP) {
		this.isFromVP = isFromVP;
	}

	public String getVpToken() {
		return vpToken;
	}

	public void setVpToken(String vpToken) {
		this.vpToken = vpToken;
	}

	public Boolean getShowHighLight() {
		return showHighLight;
	}

	public void setShowHighLight(Boolean showHighLight) {
		this.showHighLight = showHighLight;
	}

	public boolean isCanRefresh() {
		return canRefresh;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

}
