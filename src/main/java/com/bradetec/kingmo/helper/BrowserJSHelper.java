/*
 * Exposes @JavascriptInterface methods that let WebView pages store and read per-page parameters
 * in ACache. Each setter writes the value twice: once under a key with the token appended and once
 * under the bare key. Each getter reads the token key first and falls back to the bare key when
 * that is empty. A value stored for the current token therefore wins, but the last value stored
 * under any token is still visible through the shared bare key. Setter and getter must build their
 * keys from the same base string, or reads miss.
 */
package com.bradetec.kingmo.helper;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.bradetec.library.utils.ACache;
import com.bradetec.library.view.LoadingDialog;

import org.apache.commons.lang3.StringUtils;

public class BrowserJSHelper {


    private ACache mACache;
    private Dialog mLoadingDialog;
    /**
     * Suffix appended to every scoped key; it is "" when no token is given, which makes the scoped
     * key equal to the bare key.
     */
    private String token;
    Context context;

    public BrowserJSHelper(Context context) {
        this.context = context;

        mACache = ACache.get(context);
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);
        token = "";
    }

    public  BrowserJSHelper(Context context,String token) {
        this.context = context;
        mACache = ACache.get(context);
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);
        this.token = token ;
        // Turns a null token into "" so concatenation does not append "null"; otherwise
        // "setShopPageParamter_Id" + null would become "setShopPageParamter_Idnull".
        if(token==null)
            this.token = "";
    }


    @JavascriptInterface
    public void setNormalPageParamter(String videoCode,String jsonInfobyBase64) {
        // With videoCode "42" and token "abc", this writes "setNormalPageParamter42abc" and
        // "setNormalPageParamter42".
        mACache.put("setNormalPageParamter"+videoCode + token , jsonInfobyBase64);
        mACache.put("setNormalPageParamter"+videoCode ,jsonInfobyBase64 );
    }

    @JavascriptInterface
    public void setNormalPageParamter(String videoCode,String jsonInfobyBase64 ,int time) {
        // The time argument is passed to ACache unchanged for both entries, so the scoped and
        // shared copies share one lifetime.
        mACache.put("setNormalPageParamter"+videoCode + token , jsonInfobyBase64, time);
        mACache.put("setNormalPageParamter"+videoCode ,jsonInfobyBase64 , time);
    }

    @JavascriptInterface
    public String getNormalPageParamter(String videoCode) {
        String  value=  mACache.getAsString("setNormalPageParamter"+videoCode + token);
        // isEmpty treats a missing entry (null) and a stored "" the same way, so either one falls
        // back to the shared key.
        if(StringUtils.isEmpty(value)){
            value =  mACache.getAsString("setNormalPageParamter"+videoCode);
        }
        return value;

    }

    @JavascriptInterface
    public void setShopPageParamter(String Id){
        mACache.put("setShopPageParamter_Id" + token, Id);
        mACache.put("setShopPageParamter_Id", Id);
    }
    @JavascriptInterface
    public String getShopPageParamter(){
        // Uses the same base string that setShopPageParamter writes under.
        String key = "setShopPageParamter_Id";

        String id =mACache.getAsString(key + token);

        if(StringUtils.isEmpty(id)){
            id = mACache.getAsString(key);
        }
        return id;
    }

    /**
     * Goods, gift, gift-suit, activity and coupon entries below follow the same two-key write and
     * token-first read.
     */
    @JavascriptInterface
    public void setGoodPageParamter(String Id){
        mACache.put("setGoodPageParamter_Id" + token, Id);
        mACache.put("setGoodPageParamter_Id",Id);
    }
    @JavascriptInterface
    public String getGoodPageParamter(){
        String key = "setGoodPageParamter_Id";
        String  id=   mACache.getAsString(key+ token);
        if(StringUtils.isEmpty(id)){
            id =  mACache.getAsString(key);
        }
        return id;
    }
    @JavascriptInterface
    public void setGiftPageParamter(String Id){
        mACache.put("setGiftPageParamter_Id" + token, Id);
        mACache.put("setGiftPageParamter_Id",Id);
    }
    @JavascriptInterface
    public String getGiftPageParamter(){
        String key = "setGiftPageParamter_Id";
        String  id=   mACache.getAsString(key+ token);
        if(StringUtils.isEmpty(id)){
            id =  mACache.getAsString(key);
        }
        return id;
    }
    @JavascriptInterface
    public void setGiftSuitPageParamter(String Id){
        mACache.put("setGiftSuitPageParamter_Id" + token, Id);
        mACache.put("setGiftSuitPageParamter_Id",Id);
    }
    @JavascriptInterface
    public String getGiftSuitPageParamter(){
        String key = "setGiftSuitPageParamter_Id";
        String  id=   mACache.getAsString(key+ token);
        if(StringUtils.isEmpty(id)){
            id =  mACache.getAsString(key);
        }
        return id;
    }
    @JavascriptInterface
    public void setActivityPageParamter(String Id){
        mACache.put("setActivityPageParamter_Id" + token, Id);
        mACache.put("setActivityPageParamter_Id",Id);
    }
    @JavascriptInterface
    public String getActivityPageParamter(){
        String key = "setActivityPageParamter_Id";
        String  id=   mACache.getAsString(key+ token);
        if(StringUtils.isEmpty(id)){
            id =  mACache.getAsString(key);
        }
        return id;
    }
    @JavascriptInterface
    public void setCouponPageParamter(String Id){
        mACache.put("setCouponPageParamter_Id" + token, Id);
        mACache.put("setCouponPageParamter_Id",Id);
    }
    /**
     * Coupon detail keeps its own key pair, separate from the coupon page entry.
     */
    @JavascriptInterface
    public void setMineCouponDetailPageParamter(String Id){
        mACache.put("setMineCouponDetailPageParamter_Id" + token, Id);
        mACache.put("setMineCouponDetailPageParamter_Id",Id);
    }
    @JavascriptInterface
    public String getCouponPageParamter(){
        String key = "setCouponPageParamter_Id";
        String  id=   mACache.getAsString(key+ token);
        if(StringUtils.isEmpty(id)){
            id =  mACache.getAsString(key);
        }
        return id;
    }

    @JavascriptInterface
    public String getMineCouponDetailPageParamter(){
        String key = "setMineCouponDetailPageParamter_Id";
        String  id=   mACache.getAsString(key+ token);
        if(StringUtils.isEmpty(id)){
            id =  mACache.getAsString(key);
        }
        return id;
    }
}
