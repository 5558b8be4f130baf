/*
 * Holds the result of one shake event: its type, source, target URL, award text and nested award
 * object, a page template name, an authentication key and value, a validity period and the shake
 * time. All values are stored as given.
 */
package com.bradetec.kingmo.bean;

public class ShakeInfo {
	private int selfType;
	private String source;
	private String url;
	private String awardDescription;
	private String pageTemplateName;
	/**
	 * authenKey and authenValue are separate fields with separate accessors, and nothing here
	 * keeps them paired.
	 */
	private String authenKey;
	/**
	 * validSeconds is a string, so using it as a duration needs parsing. Nothing here ties it to
	 * shakeTime.
	 */
	private String validSeconds;
	private ShakeAward award;
	/**
	 * shakeTime is a long with no unit enforced here.
	 */
	private long shakeTime;
	private String authenValue;

	public int getSelfType() {
		return selfType;
	}

	public void setSelfType(int selfType) {
		this.selfType = selfType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAwardDescription() {
		return awardDescription;
	}

	public void setAwardDescription(String awardDescription) {
		this.awardDescription = awardDescription;
	}

	public long getShakeTime() {
		return shakeTime;
	}

	public void setShakeTime(long shakeTime) {
		this.shakeTime = shakeTime;
	}

	/**
	 * ShakeAward is a non-static inner class, so constructing one needs an enclosing ShakeInfo, as
	 * in info.new ShakeAward().
	 */
	public class ShakeAward {
		private int id;
		private int selfType;
		private String icon;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getSelfType() {
			return selfType;
		}

		public void setSelfType(int selfType) {
			this.selfType = selfType;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

	}

	public ShakeAward getAward() {
		return award;
	}

	public void setAward(ShakeAward award) {
		this.award = award;
	}

	public String getAuthenKey() {
		return authenKey;
	}

	public void setAuthenKey(String authenKey) {
		this.authenKey = authenKey;
	}

	public String getValidSeconds() {
		return validSeconds;
	}

	public void setValidSeconds(String validSeconds) {
		this.validSeconds = validSeconds;
	}

	public String getPageTemplateName() {
		return pageTemplateName;
	}

	public void setPageTemplateName(String pageTemplateName) {
		this.pageTemplateName = pageTemplateName;
	}

	public String getAuthenValue() {
		return authenValue;
	}

	public void setAuthenValue(String authenValue) {
		this.authenValue = authenValue;
	}

}
