/*
 * Receiver used by DravemexHttpGet; all its behaviour is inherited from Mit2GlobalDemo.
 */
package com.priberio.rsmit;

import com.priberio.mit2globaldemo.Mit2GlobalDemo;

public class RSMIT2 extends Mit2GlobalDemo {
	
	
	public RSMIT2() {
	}
}
