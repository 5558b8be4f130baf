package com.bradetec.weibo.view.weiboview;

/**
 * 图片的拥有者，判断图片是否能显示的接口
 * 
 * 
 */
public interface BitmapOwner {

	/**
	 * 是否可以显示图片
	 * 
	 * @return true可以显示图片
	 */
	public boolean canDisplay();

}
