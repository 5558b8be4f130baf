/*
 * Pairs a sign-in summary with a list of individual sign-in records and an item count. totalItem
 * is set to 0 explicitly and is not derived from the list size, so it only changes through
 * setTotalItem.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class SigninHistoryList {
	private int totalItem = 0;
	private Signin totalData;

	public Signin getTotalData() {
		return totalData;
	}

	public void setTotalData(Signin totalData) {
		this.totalData = totalData;
	}

	public int getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(int totalItem) {
		this.totalItem = totalItem;
	}

	public List<SigninHistory> getListData() {
		return listData;
	}

	public void setListData(List<SigninHistory> listData) {
		this.listData = listData;
	}

	/**
	 * listData is declared after its accessors and stays null until set.
	 */
	private List<SigninHistory> listData;

	/**
	 * SigninHistory is a non-static inner class, so each record needs an enclosing
	 * SigninHistoryList instance to be constructed.
	 */
	public class SigninHistory {
		private int id;

		private int selfType;
		private int memberId;
		/**
		 * signTime is a long with no unit enforced here.
		 */
		private long signTime;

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

		public int getMemberId() {
			return memberId;
		}

		public void setMemberId(int memberId) {
			this.memberId = memberId;
		}

		public long getSignTime() {
			return signTime;
		}

		public void setSignTime(long signTime) {
			this.signTime = signTime;
		}

	}

}
