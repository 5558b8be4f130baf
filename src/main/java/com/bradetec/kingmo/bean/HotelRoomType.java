/*
 * A room type's id plus display names in two forms, all strings with getters only.
 */
package com.bradetec.kingmo.bean;

public class HotelRoomType {

	private String typeId;
	private String typeName;
	private String typeEnName;

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeEnName() {
		return typeEnName;
	}
}
