/*
 * Wraps a list of KtvRoomType under a single data field.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class KtvRoomTypeData {
	List<KtvRoomType> data;

	public List<KtvRoomType> getData() {
		return data;
	}

	public void setData(List<KtvRoomType> data) {
		this.data = data;
	}

}
