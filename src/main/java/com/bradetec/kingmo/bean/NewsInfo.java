/*
 * One news item for a member, wrapping a NewInfoSimple with its add time, status and self type. A
 * skip type and a skip parameter describe where opening the item leads.
 */
package com.bradetec.kingmo.bean;

public class NewsInfo {
	private int id;
	private long addTime;
	private int memberId;
	private int selfType;
	private NewInfoSimple news;
	private int status;
	private int skipType = 0;// 跳转方式
	/**
	 * Untyped, so readers must check its runtime type before casting. It is null until
	 * setSkipParam is called.
	 */
	private Object skipParam;

	public int getSkipType() {
		return skipType;
	}

	public void setSkipType(int skipType) {
		this.skipType = skipType;
	}

	public Object getSkipParam() {
		return skipParam;
	}

	public void setSkipParam(Object skipParam) {
		this.skipParam = skipParam;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public NewInfoSimple getNews() {
		return news;
	}

	public void setNews(NewInfoSimple news) {
		this.news = news;
	}

	public int getSelfType() {
		return selfType;
	}

	public void setSelfType(int selfType) {
		this.selfType = selfType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


}
