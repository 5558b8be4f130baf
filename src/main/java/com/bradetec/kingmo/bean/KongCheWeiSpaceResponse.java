/*
 * A total count stored apart from the spaces list, so the count need not match the list size.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class KongCheWeiSpaceResponse {

	private int totalCount;
	private List<KongCheWeiSpaceInfo> spaces;

	public int getTotalCount() {
		return totalCount;
	}

	public List<KongCheWeiSpaceInfo> getSpaces() {
		return spaces;
	}
}
