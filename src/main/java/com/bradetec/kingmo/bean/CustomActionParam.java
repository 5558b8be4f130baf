/*
 * Pairs an action type code with an untyped param; readers check type before casting param, since
 * nothing here ties the two together.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

/**
 * 自定义动作：type 1 打开App，2 打开网址，3 打开App内页面，4 不处理；param 为对应参数
 */
public class CustomActionParam implements Serializable {

	private int type;
	private Object param;

	public CustomActionParam(int type, Object param) {
		this.type = type;
		this.param = param;
	}

	public int getType() {
		return type;
	}

	public Object getParam() {
		return param;
	}
}
