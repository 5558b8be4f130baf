/*
 * Holds one map's prepared data: file name, size, bounds and limits, up to five layer bitmaps, a
 * base picture and two overlay pictures, a cover bitmap and two model-info lists. It does no
 * parsing or drawing itself. Builders and SVGHelper fill it through setters, and readers fetch
 * layers by index. clearBitmap recycles the layer bitmaps, after which Android no longer allows
 * them to be drawn.
 */
package com.bradetec.kingmo.map.svg;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.RectF;

import com.bradetec.kingmo.map.bean.SVGModelInfo;

import java.io.Serializable;
import java.util.List;

public class SVG implements Serializable {
	private String svgFile;
	private float width = 0;
	private float height = 0;

	/**
	 * Set only from within the package; null until then.
	 */
	private RectF limits = null;

	/**
	 * Layers 0 to 4, written by setBitmap0 to setBitmap4 and read through getSvgBitmap(int).
	 */
	private Bitmap mSvgBitmap0;
	private Bitmap mSvgBitmap1;
	private Bitmap mSvgBitmap2;
	private Bitmap mSvgBitmap3;
	private Bitmap mSvgBitmap4;

	private Picture mPicture;
	private Picture mCoverTextPicture;
	private Picture mCoverServicePicture;

	private Bitmap mCoverBitmap;
	private RectF bounds;

	private List<SVGModelInfo> mListSvg;
	private List<SVGModelInfo> mListServiceSvg;

	/**
	 * Sets file name and bounds. The public no-arg constructor leaves both null and width and
	 * height at 0.
	 */
	SVG(String svgFile, RectF bounds) {
		this.svgFile = svgFile;
		this.bounds = bounds;
	}
	
	

	public SVG() {
	}



	public void setCoverTextPicture(Picture pic) {

		this.mCoverTextPicture = pic;

	}

	public Picture getCoverTextPicture() {

		return this.mCoverTextPicture;

	}

	public void setCoverServicePicture(Picture pic) {

		this.mCoverServicePicture = pic;

	}

	public Picture getCoverServicePicture() {

		return this.mCoverServicePicture;

	}

	public void setPicture(Picture pic) {

		this.mPicture = pic;

	}

	public Picture getPicture() {

		return this.mPicture;

	}

	public Bitmap getCoverBitmap() {

		return mCoverBitmap;

	}

	public void setCoverBitmap(Bitmap coverBitmap) {

		this.mCoverBitmap = coverBitmap;

	}

	public List<SVGModelInfo> getListSvg() {

		return mListSvg;

	}

	public void setListSvg(List<SVGModelInfo> listSvg) {

		this.mListSvg = listSvg;

	}

	public List<SVGModelInfo> getListServiceSvg() {

		return mListServiceSvg;

	}

	public void setListServiceSvg(List<SVGModelInfo> listSvg) {

		this.mListServiceSvg = listSvg;

	}

	/**
	 * Recycles each layer that is set and not already recycled. The references stay in place, and
	 * the cover bitmap is not touched.
	 */
	public void clearBitmap() {

		if (mSvgBitmap0 != null && !mSvgBitmap0.isRecycled()) {

			mSvgBitmap0.recycle();

		}

		if (mSvgBitmap1 != null && !mSvgBitmap1.isRecycled()) {

			mSvgBitmap1.recycle();

		}

		if (mSvgBitmap2 != null && !mSvgBitmap2.isRecycled()) {

			mSvgBitmap2.recycle();

		}

		if (mSvgBitmap3 != null && !mSvgBitmap3.isRecycled()) {

			mSvgBitmap3.recycle();

		}

		if (mSvgBitmap4 != null && !mSvgBitmap4.isRecycled()) {

			mSvgBitmap4.recycle();

		}

	}

	public void setBitmap0(Bitmap b) {

		mSvgBitmap0 = b;

	}

	public void setBitmap1(Bitmap b) {

		mSvgBitmap1 = b;

	}

	public void setBitmap2(Bitmap b) {

		mSvgBitmap2 = b;

	}

	public void setBitmap3(Bitmap b) {

		mSvgBitmap3 = b;

	}

	public void setBitmap4(Bitmap b) {

		mSvgBitmap4 = b;

	}

	public void setWidth(float width) {
		this.width = width;

	}

	public void setHeight(float height) {

		this.height = height;

	}

	/**
	 * Get SVG width in pixels
	 * 
	 * @return Width in pixels
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * Get SVG height in pixels
	 * 
	 * @return Height in pixels
	 */
	public float getHeight() {
		return height;
	}

	public String getSvgFile() {
		return svgFile;
	}

	public void setSvgFile(String svgFile) {
		this.svgFile = svgFile;
	}

	void setLimits(RectF limits) {
		this.limits = limits;
	}

	/**
	 * Returns null if layer 0 was never set.
	 */
	public Bitmap getSvgBitmap(float mCurrentSclae) {

		// 不论缩放比例，都只返回第0层
		return mSvgBitmap0;

	}

	/**
	 * Indexes outside 0 to 4, negatives included, fall back to layer 0, so index 7 returns
	 * mSvgBitmap0.
	 */
	public Bitmap getSvgBitmap(int index) {

		return index == 0 ? mSvgBitmap0 : index == 1 ? mSvgBitmap1
				: index == 2 ? mSvgBitmap2 : index == 3 ? mSvgBitmap3
						: index == 4 ? mSvgBitmap4 : mSvgBitmap0;

	}

	/**
	 * Area of the SVG image
	 * 
	 * @return SVG bounds in pixels
	 */
	public RectF getBounds() {
		return bounds;
	}

	/**
	 * Limits of the SVG image
	 * 
	 * @return SVG limits in pixels
	 */
	public RectF getLimits() {
		return limits;
	}

}
