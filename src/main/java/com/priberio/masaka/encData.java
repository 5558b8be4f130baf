/*
 * Packs a payload for sending in the layout decData reverses. The current time in seconds and the
 * merchant number become four characters each, with byte order reversed, and a two-character SHA-1
 * check is put in front.
 */
package com.priberio.masaka;

import com.priberio.settings.SHA1;
import com.priberio.settings.Static_Var;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class encData {
	public static String DataEnc(String data){//数据编码
		Calendar cal = Calendar.getInstance();
		String ct = cal.getTimeInMillis() + "";
		// Dropping the last three digits of the millisecond count gives whole seconds; the split
		// below takes its hex form as eight digits.
		String t1 = Integer.toHexString(Integer.parseInt((ct.substring(0,ct.length()-3))));
		String t2 = t1.substring(0,2);//时间戳为16进制表示
		String t3 = t1.substring(2,4);
		String t4 = t1.substring(4,6);
		String t5 = t1.substring(6,8);
		t2 = encData.hexToDecimal(t5) + encData.hexToDecimal(t4) + encData.hexToDecimal(t3) + encData.hexToDecimal(t2);//按字节倒序拼成4个字符
		String data1 = t2 + data;
		String ckcd = null;
		try {
			ckcd = SHA1.enToSHA1(data1);
			ckcd = ckcd.substring(ckcd.length() - 2,ckcd.length());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String merID = Static_Var.merID;//商家号
		String merID1 = String.format("%08x", Integer.parseInt(merID.substring(1,merID.length())));//去掉首位后转16进制表示
		String m1 = merID1.substring(0,2);
		String m2 = merID1.substring(2,4);
		String m3 = merID1.substring(4,6);
		String m4 = merID1.substring(6,8);
		merID1 = encData.hexToDecimal(m4) + encData.hexToDecimal(m3) + encData.hexToDecimal(m2) + encData.hexToDecimal(m1);//按字节倒序拼成4个字符
		// Result: check (2) + merchant (4) + timestamp (4) + payload.
		return ckcd + merID1 + data1;
	}
	
	/**
	 * Turns a two-digit hex string into the character with that code; for example, "39" gives '9'.
	 */
	private static String hexToDecimal(String t){
		Integer i = Integer.parseInt(t,16);     //特别16为第二个参数
        Character c = (char)i.intValue();
		return c.toString();
	}
}
