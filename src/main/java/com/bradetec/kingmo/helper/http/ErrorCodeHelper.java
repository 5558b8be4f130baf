/*
 * Parses a JSON response body into an ErrorBean and reports success only when the parse gives a
 * bean whose error code is 0. On a non-zero code it logs the bean's message and, if asked, shows
 * it as a short toast.
 */
package com.bradetec.kingmo.helper.http;

import android.content.Context;

import com.bradetec.kingmo.bean.ErrorBean;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;

public class ErrorCodeHelper {


    /**
     * Shows the toast by default, so callers that only want the boolean should use the
     * three-argument form.
     */
    public static boolean checkSuccessOrError(Context context, String result){
        return checkSuccessOrError(context,result,true);
    }

    public static boolean checkSuccessOrError(Context context, String result,Boolean show){

        boolean ifSuccess = false;

        // When the parse yields null, the result is false and nothing is logged or toasted.
        ErrorBean errorBean = JSONTools.fromJSONString(result, ErrorBean.class);
        if (errorBean != null) {
            if (errorBean.getErrorCode() != 0){
                ifSuccess = false;
                L.i("errorBean.getMessage()",errorBean.getMessage());
                // show is a boxed Boolean and is unboxed here, so it must not be null.
                if (show){
                    ToastHelper.showToastShort(context,errorBean.getMessage());
                }
            }else{
                ifSuccess = true;
            }
        } else {
            ifSuccess = false;
        }
        return ifSuccess;

    }
}
