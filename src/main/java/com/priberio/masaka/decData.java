/*
 * Checks and unpacks text built by encData: two check characters, four characters for the merchant
 * number, four for a seconds timestamp, then the payload. The payload is returned when every check
 * passes and null otherwise.
 */
package com.priberio.masaka;

import com.priberio.settings.SHA1;
import com.priberio.settings.Static_Var;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class decData {
    public static String DataDec(String encdata){
        String ckcd = encdata.substring(0,2);//数据解码 [1-2]Check Code 2位
        String ckcdenc = null;
		try {
			// The check covers everything from index 6 and must equal the last two hex digits of
			// its SHA-1; if hashing throws, ckcdenc stays null and the comparison fails.
			ckcdenc = SHA1.enToSHA1(encdata.substring(6,encdata.length()));
	        ckcdenc = ckcdenc.substring(ckcdenc.length() - 2,ckcdenc.length());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        if(!ckcd.equals(ckcdenc)){
            return null;
        }else{
        	String merID1 = decData.ASCIIToHex(encdata.substring(2,6));
        	String d0 = merID1.substring(6,8);
        	String d1 = merID1.substring(4,6);
        	String d2 = merID1.substring(2,4);
        	String d3 = merID1.substring(0,2);
        	// Each character is one byte, stored lowest first, so the hex is reversed byte-wise.
        	// For example, characters 0x39 0x30 0x00 0x00 give "39300000", then "00003039", which
        	// is 12345.
        	merID1 = d0 + d1 + d2 + d3;
        	merID1 = Integer.parseInt(merID1,16) + "";
            // The first character of the stored merID is kept, and the rest must equal the decoded
            // number.
            String merID2 = Static_Var.merID.substring(0,1) + merID1;
            if(!merID2.equals(Static_Var.merID)){
            	return null;
            }else{//数据解码 时间戳验证
            	String timestamp = decData.ASCIIToHex(encdata.substring(6,10));
            	d0 = timestamp.substring(6,8);
            	d1 = timestamp.substring(4,6);
            	d2 = timestamp.substring(2,4);
            	d3 = timestamp.substring(0,2);
            	timestamp = d0 + d1 + d2 + d3;
            	timestamp = Integer.parseInt(timestamp,16) + "";
            	// Both the sent timestamp and the device clock in seconds must not exceed this
            	// fixed limit.
            	if(Integer.parseInt(timestamp)>1451606439){
            		return null;
            	}else{
                	Calendar cal = Calendar.getInstance();
                	String ct = cal.getTimeInMillis() + "";
                	if(Integer.parseInt(ct.substring(0,ct.length()-3))>1451606439){
                        return null;
                	}else{
                    	String data = encdata.substring(10,encdata.length());
                    	return data;
                	}
            	}
            }
        }
    }
    
    /**
     * Writes each character's code as lowercase hex, zero-padded to two digits below 0x10.
     */
    private static String ASCIIToHex(String s){
    	StringBuilder sb = new StringBuilder();
    	for(int i=0;i<s.length();i++){
    		String a = Integer.toHexString(s.charAt(i));
    		if(a.length()==1){
    			a = "0" + a;
    		}
    		sb.append(a);
    	}
    	return sb.toString();
    }
}
