package com.bradetec.kingmo;

import android.os.Environment;

import com.bradetec.ar.sdk.view.MyAnimationDrawable;

public interface ConfigCommon {

    /** 文件保存路径 */
    public String SDCARD_DIR_NAME = ".com.bradetec.kingmo";
    public String SDCARD_PATH = Environment.getExternalStorageDirectory()
            + "/" + SDCARD_DIR_NAME;

    /** AR 抓奖资源包下载目录 */
    public String SDCARD_PATH_CATCH_ZIP = SDCARD_PATH + "/catch";
    /** AR 抓奖资源包解压目录，帧动画从这里播放 */
    public String UN_ZIP_PATH = MyAnimationDrawable.SDCARD_PATH + "/ar-award/1.0/";
}
