/*
 * Pairs a fragment name with an image id. imageId is an Integer, so it may be null, and unboxing
 * it then throws.
 */
package com.bradetec.kingmo.bean;

public class FragmentData {
	private String fragmentName;
	private Integer imageId;

	public String getFragmentName() {
		return fragmentName;
	}

	public void setFragmentName(String fragmentName) {
		this.fragmentName = fragmentName;
	}

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}
}
