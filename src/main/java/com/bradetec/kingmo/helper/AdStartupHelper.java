/*
 * Manages the full-screen startup ad. downStartAd fetches the ad list from the server and gives
 * each ad an expiry seven days ahead. It then saves the list and the API host info as encrypted
 * files under the SD-card ad folder. showStartAd first asks for storage permission and reads those
 * files back. It drops expired ads, picks one by the clock and shows it in StartupAdImageView, or
 * shows the default view when none is left. mDataList and apiHostInfo are shared: getListFromFile
 * or formatAd fills them. As in AdHelper, server JSON goes through mJson and a Handler bound to
 * the constructing thread.
 */
package com.bradetec.kingmo.helper;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AdCommon;
import com.bradetec.kingmo.helper.common.ClearCacheHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.view.StartupAdImageView;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.AesUtil;
import com.bradetec.library.utils.MD5;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdStartupHelper {

    private Context context;
    private String mJson;
    private String mUrl;
    /**
     * Only willShowStartAD and willShowDefaultImage are called in this class; the callback is also
     * handed to the view.
     */
    public interface StartAdCallback{
        void willShowDefaultImage() ;
        void willShowStartAD();
        void gifPlayEnd();
        void skipImage();
    }

    private ACache mAcache;
	private StartupAdImageView mStartAdImageView;
	private final String TAG="AdStartupHelper";
    /**
     * Loaded from the host-info file or the server reply; it may be null and is passed to
     * showTopView as is.
     */
    APIHostInfo apiHostInfo;
    private List<AdCommon> mDataList;

    private final String KEY_SUFFIX_5MINITU="_5MIN";
    private final String KEY_SUFFIX_FOREVER="_FOREVER";
    /**
     * The list and host-info files both live inside AD_PATH, so clearing AD_PATH removes both.
     */
    public static String AD_PATH= ConfigCommon.SDCARD_PATH+"/ad";
    public static String AD_LIST_PATH= ConfigCommon.SDCARD_PATH+"/ad/list";
    public static String AD_APIHOSTINFO_PATH= ConfigCommon.SDCARD_PATH+"/ad/apihostinfo";
    public AdStartupHelper(Context context,StartupAdImageView startAdImageView) {
		this.context = context;
		this.mStartAdImageView = startAdImageView;
        this.mAcache=ACache.get(context);
	}
    /**
     * The app-online check runs before the permission request. If an exception is thrown inside
     * onGranted, it is printed and neither callback method runs.
     */
    public void showStartAd(final StartAdCallback adcallback){
        AppOnlineHelper.checkAppOnline(context);

        Acp.getInstance(context).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        try {
                            getListFromFile();//1、取出来；2、循环遍历，如果该条广告在规定期限内，则显示该条广告；否则，删除
                            Boolean isHaveFile = false;
                            if (mDataList != null && mDataList.size() > 0) {
                                isHaveFile = true;
                                //去掉过期的广告
                                for (int i = 0; i < mDataList.size(); i++) {
                                    AdCommon ad = mDataList.get(i);
                                    long endActiveTime = ad.getEndActiveTime();
                                    // Seconds, matching the endActiveTime that formatAd stores.
                                    long currtTime = new Date().getTime() / 1000;
                                    if (endActiveTime < currtTime) {
                                        mDataList.remove(i);
                                        // Stepping back re-checks the element that shifted into
                                        // slot i; e.g. [expired a, b] removes a, i goes back to
                                        // -1, and the next pass checks b at 0.
                                        i--;
                                    }
                                }
                            }
                            if (mDataList != null && mDataList.size() > 0) {
                                long time = new Date().getTime();
                                // The millisecond clock picks which ad to show; e.g. with 3 ads
                                // and a time of 10,000,001, index is 10,000,001 % 3 = 2.
                                int index = (int) (time % mDataList.size());
                                AdCommon ad = mDataList.get(index);
                                mStartAdImageView.showTopView(ad.getImage(),
                                        ad.getUrl(), apiHostInfo, adcallback);
                                adcallback.willShowStartAD();
                            } else {//仅仅是没有开机广告了，此时才显示默认的开机画面
                                // Only when the file held ads and all of them expired is the
                                // folder cleared, so the next launch finds no files.
                                if(isHaveFile){//清除文件夹数据
                                    ClearCacheHelper cch=new ClearCacheHelper(context);
                                    cch.clearFile(context,AD_PATH);
                                }
                                mStartAdImageView.showDefaultView(adcallback);
                                adcallback.willShowDefaultImage();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // Without storage access the saved ads cannot be read, so the default view
                        // is shown and a toast reports the failure.
                        mStartAdImageView.showDefaultView(adcallback);
                        adcallback.willShowDefaultImage();
                        ToastHelper.showToastShort(context, "权限获取失败");
                    }
                });
    }

    public void downStartAd(){
        try {
            String url="https://api.mall.example/mall/api/v1/appad/startup?picspec=%1$s&number=5&channel=app";
            url = String.format(url, AdHelper.PORTAL_AD_SPEC_IDENTITY_STARTUP);
            // The result is processed later on the handler. It changes only the saved files, which
            // a later showStartAd reads.
            loadAd(url);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * The two blocks are independent: if one fails, the other still runs. A missing file gives
     * GetStringFromFile an empty string, and any exception from reading, decrypting or parsing
     * leaves that field null.
     */
    private void getListFromFile() {
        //广告列表
        try {
            String ret = GetStringFromFile(AD_LIST_PATH);
            String list = AesUtil.Decrypt(ret, "AES_KEY_16_BYTES");
            Gson gson = new Gson();
            mDataList = new ArrayList<AdCommon>();
            mDataList = gson.fromJson(list, new TypeToken<List<AdCommon>>() {
            }.getType());
        } catch (Exception ex) {
            mDataList = null;
            ex.printStackTrace();
        }

        //域名
        try {
            String ret = GetStringFromFile(AD_APIHOSTINFO_PATH);
            String list = AesUtil.Decrypt(ret, "AES_KEY_16_BYTES");
            Gson gson = new Gson();
            apiHostInfo = gson.fromJson(list, new TypeToken<APIHostInfo>() {
            }.getType());
        } catch (Exception ex) {
            apiHostInfo = null;
            ex.printStackTrace();
        }
    }
    /**
     * Encrypts with the same key getListFromFile decrypts with, creates AD_PATH if needed, and
     * overwrites the file. I/O errors are silently ignored.
     */
    public void SaveStringToFile(String filePath,String str1) {
        try {
            createPath();
            File file1 = new File(filePath);
            FileOutputStream outStream = new FileOutputStream(file1);
            try {
                outStream.write(AesUtil.Encrypt(str1, "AES_KEY_16_BYTES").getBytes());
            } finally {
                outStream.close();
            }
        } catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
    }
    private void createPath() {
        File path = new File(AD_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
    }
    /**
     * Reads in 1024-byte chunks and decodes with the platform default charset. A missing or
     * unreadable file returns an empty string.
     */
    public String GetStringFromFile(String path_){
        String ret="";
        try {
            File file = new File(path_);
            FileInputStream fin;
            fin = new FileInputStream(file);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = fin.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.close();
                ret = baos.toString();
            } finally {
                fin.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
    private void loadAd(String url){
        new Thread(new Runnable() {

            @Override
            public void run() {
                mUrl=url;
                // fromCache is fixed to false, so every download goes straight to the network.
                Boolean fromCache=false;
                if(fromCache)
                    loadAdFromUrlOrCache(url);
                else
                    requestHttpAd(url);
            }
        }).start();
    }

    private void loadAdFromUrlOrCache(String url){
        mUrl=url;
        new Thread(new Runnable() {

            @Override
            public void run() {
                //从缓存中取，是否有更新的数据；有，就走，没有，就采用老的数据或者联网
                String cacheKey5min=MD5.getMD5(url)+KEY_SUFFIX_5MINITU;
                String cacheKeyForever=MD5.getMD5(url)+KEY_SUFFIX_FOREVER;
                String adString=mAcache.getAsString(cacheKey5min);//从缓存中获取5分钟的数据；
                if(adString!=null && !adString.equals("")){ //缓存中数据存在，用缓存中数据
                    mJson=adString;
                    handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_JSONCONVERT);
                    Log.i(TAG, "load from cache_5min");
                }
                else{ //缓存中数据不存在，联网取数据
                    adString=mAcache.getAsString(cacheKeyForever);//永久保存的缓存
                    if(adString!=null && !adString.equals("")){
                        mJson=adString;
                        handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_JSONCONVERT);
                        Log.i(TAG, "load from cache_forever");
                    }
                    requestHttpAd(url);
                }
            }
        }).start();
    }
    /**
     * Writes only the forever entry, under a key without a mall id, passing Integer.MAX_VALUE as
     * its lifetime.
     */
    private void putCache(String url,String ret){
        String cacheKey5min=MD5.getMD5(url)+KEY_SUFFIX_5MINITU;
        String cacheKeyForever=MD5.getMD5(url)+KEY_SUFFIX_FOREVER;
        mAcache.put(cacheKeyForever, ret,Integer.MAX_VALUE);
    }
    /**
     * Runs on the handler's thread, once a reply has passed ErrorCodeHelper. It rewrites the saved
     * files for the next launch. Any exception is printed, and the files keep whatever state they
     * had reached.
     */
    private void formatAd(String url,String adString) {
        Log.i(TAG, "formatAd");
        APIResultInfo<List<AdCommon>> apiInfo=new APIResultInfo<List<AdCommon>>();
        try{
            if(adString!=null && !adString.equals("")) {
                Gson gson = new Gson();
                apiInfo = gson.fromJson(adString, new TypeToken<APIResultInfo<List<AdCommon>>>() {
                }.getType());
                if (apiInfo != null) {
                    mDataList=apiInfo.getItems();
                    if(mDataList!=null && mDataList.size()>0) {
                        //显示前准备工作
                        apiHostInfo = apiInfo.getApiHostInfo();
                        for (int i = 0; i < mDataList.size(); i++) { //存进去是加了根目录的
                            AdCommon ad = mDataList.get(i);
                            // Without host info, the image path is stored as the server sent it.
                            if(apiHostInfo!=null)
                                ad.setImage(JSONTools.formatURL(ad.getImage(),apiHostInfo.getSchema(),apiHostInfo.getHost(),apiHostInfo.getContextPath()));
                            long currentTime= new Date().getTime()/1000L;
                            // The expiry is seven days from download in seconds, e.g. a current
                            // time of 1,000,000 gives 1,000,000 + 604,800 = 1,604,800.
                            long endActiveTime=currentTime+7*24*60*60L;
                            ad.setEndActiveTime(endActiveTime);
                        }
                        try {
                            String ret = new Gson().toJson(mDataList,new TypeToken<List<AdCommon>>() {}.getType());
                            SaveStringToFile(AD_LIST_PATH, ret);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            String ret = new Gson().toJson(apiHostInfo,new TypeToken<APIHostInfo>() {}.getType());
                            SaveStringToFile(AD_APIHOSTINFO_PATH, ret);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else{ //仅仅是从服务器没有请求到广告
                        ClearCacheHelper cch=new ClearCacheHelper(context);
                        cch.clearFile(context,AD_PATH);
                    }

                    // The raw reply is cached even when it holds no ads.
                    putCache(url, adString);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void requestHttpAd(String url) {
        Log.i(TAG, "requestHttpAd");
        // Uses a 3000 ms timeout and no retries. A failure is only printed, so a failed download
        // leaves the saved files unchanged.
        HttpUtils http = new HttpUtils(3000);
        http.configRequestRetryCount(0);
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.i(TAG, "requestHttpAd statusCode:" + arg0.statusCode);
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, arg0.result,false);
                        if (isSuccess) {
                            Log.i(TAG, "requestHttpAd success:" + arg0.result);
                            mJson = arg0.result;
                            handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_JSONCONVERT);
                        }
                    }
                });
    }

    private final int HANDLE_MESSAGE_WHAT_JSONCONVERT=0;
    /**
     * Bound to the Looper of the constructing thread, which must have one; formatAd and its file
     * writes run there.
     */
    private final Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MESSAGE_WHAT_JSONCONVERT:
                    formatAd(mUrl,mJson);
                    break;
            }
        }
    };


}
