/*
 * Builds and keeps a static list of per-floor map entries that every instance shares, and saves it
 * AES-encrypted to a list file on external storage. init calls getMapData, which reloads the saved
 * list, then asks a floor API (HTTP first, cache as fallback) for the floors and rebuilds the
 * staging list mDataListTemp. getMapFromServer then asks a map-info API for each floor's SVG
 * address and version. It reuses an existing local file or downloads the SVG, checks it,
 * re-encrypts it and attaches it. After each floor is attached, the staging list is saved and read
 * back into mDataList, and the SVG and update/reload callbacks are told. The lookup methods read
 * mDataList by floor number, floor name or map type.
 */
package com.bradetec.kingmo.map.helper;

import Decoder.BASE64Decoder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.task.Priority;
import com.bradetec.kingmo.ConfigAPI;
import com.bradetec.kingmo.helper.SecurityHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.map.MapConfig;
import com.bradetec.kingmo.map.bean.APIResultInfo;
import com.bradetec.kingmo.map.bean.MapBuilding;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.MapFloor;
import com.bradetec.kingmo.map.bean.MapInfo;
import com.bradetec.kingmo.map.svg.SVGHelper;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.AesUtil;
import com.bradetec.library.utils.MD5;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MapDataHelper {

    private final String TAG = "MapDataHelper";

    public static final int MAP_TYPE_SHOP = 1;
    public static final int MAP_TYPE_PARKING = 2;

    //parking
    public static final int MAP_TYPE_PARKING_KONG = 10; //空地图
    public static final int MAP_TYPE_PARKING_MINE_SELECT = 11; //选定停车车位后的显示
    public static final int MAP_TYPE_PARKING_MINE_SHOWLINE = 12; //选定停车车位后,显示路线效果
    public static final int MAP_TYPE_PARKING_MINE_NAVIGATOR_NOW = 13; //导航时,当前停车效果
    public static final int MAP_TYPE_PARKING_MINE_NAVIGATOR_EXIT = 14; //导航时,导航到出口地图效果
    public static final int MAP_TYPE_PARKING_KONG_SELECT = 15; //选定停车车位后的显示
    public static final int MAP_TYPE_PARKING_KONG_NAVIGATOR_NOW = 15; //导航时,当前停车效果
    public static final int MAP_TYPE_PARKING_KONG_NAVIGATOR_EXIT = 16; //导航时,导航到出口地图效果

    //shop
    public static final int MAP_TYPE_SHOP_NONE = 21; //shop
    public static final int MAP_TYPE_SHOP_SELECT = 22;
    public static final int MAP_TYPE_SHOP_NAVIGATOR_NOW = 23;
    public static final int MAP_TYPE_SHOP_NAVIGATOR_EXIT = 24; //导航时,导航到出口地图效果
    public static final int MAP_TYPE_SHOP_NAVIGATOR_MUTIFLOOR = 25;
    public static final int MAP_TYPE_SHOP_NAVIGATOR_SAMEFLOOR = 26;


    /**
     * Passing this value to getMapList returns every entry, whatever its own map type.
     */
    public static final int MAP_TYPE_ALL = 10010;

    /**
     * SVG files are stored here under the MD5 names from buildFileName; checkFile, downMapFile and
     * deleteErrorFileAndDownMapFile all resolve names against this directory.
     */
    public static String MAP_PATH = MapConfig.SDCARD_PATH + "/mapfile";
    /**
     * The list file sits inside MAP_PATH and holds the AES-encrypted JSON of mDataListTemp.
     */
    public static String MAP_LIST_PATH = MapConfig.SDCARD_PATH + "/mapfile/list";
    /**
     * Static, so one list is shared by all instances. It is null until a read of the list file
     * succeeds, and getListFromFile sets it back to null on any read, decrypt or parse error; init
     * reloads only while it is null or when forced.
     */
    private static List<MapDataInfo> mDataList = null;
    /**
     * Staging list rebuilt from each floor API response. addServerMap patches entries here, and
     * mDataList only changes through the save-then-read round trip of the list file.
     */
    private static List<MapDataInfo> mDataListTemp = null;

    private Context context = null;

    /**
     * Gets single entries through loadSvg once their SVG file is ready, or the whole cached list
     * through loadSvgList when a request or parse fails.
     */
    private SVGHelper.SVGLoadCallback svgloadCall = null;

    public MapDataHelper() {

    }

    public MapDataHelper(Context context) {
        this.context = context;
    }

    /**
     * When true, init reloads even if a list already exists, and getMapFromServer downloads every
     * SVG even when a file with the same name is already on disk.
     */
    private Boolean bForce = false;

    /**
     * Not forced, and no update or reload callback is set, so download progress is not reported.
     */
    public MapDataHelper(Context context, SVGHelper.SVGLoadCallback svgloadCall) {
        this.context = context;
        this.svgloadCall = svgloadCall;
        this.bForce = false;
    }

    //强制更新接口
    public MapDataHelper(Context context, SVGHelper.SVGLoadCallback svgloadCall, SVGHelper.SVGReloadCallback reloadCallback) {
        this.context = context;
        this.svgloadCall = svgloadCall;
        this.bForce = true;
        this.reloadCallback = reloadCallback;
    }

    private SVGHelper.SVGReloadCallback reloadCallback;

    /**
     * Loading is asynchronous. Lookups made right after init see whatever list was there before,
     * possibly null, until the callbacks fire.
     */
    public void init() {
        if (mDataList == null || bForce) {
            getMapData();
        }
    }

    /**
     * Lets the caller choose the force flag, and sets the update callback that gets the same
     * progress calls as reloadCallback.
     */
    public MapDataHelper(Context context, SVGHelper.SVGLoadCallback svgloadCall, Boolean bForce, SVGHelper.SVGUpdateCallback updateCallback) {
        this.context = context;
        this.svgloadCall = svgloadCall;
        this.svgloadCall = svgloadCall;
        this.bForce = bForce;
        this.updateCallback = updateCallback;
    }

    /**
     * A floorid of 0 picks the first entry. Any other value is searched linearly by getFloor_int,
     * and the first entry is returned when nothing matches; null comes back only when the list is
     * null or empty. Example: with floors [1, 2, 3], floorid 5 returns the floor 1 entry.
     */
    public MapDataInfo getMapInfoByFloor(int floorid) {
        L.i(TAG, "getMapInfoByFloor" + floorid);
        MapDataInfo map = null;
        List<MapDataInfo> list = getMapListAll();
        if (floorid == 0) {
            if (list != null && list.size() > 0) {
                map = list.get(0);
            }
        } else {
            if (list != null && list.size() > 0) {
                L.i(TAG, list.toString());
                try {
                    for (int i = 0; i < list.size(); i++) {
                        MapDataInfo temp = list.get(i);
                        L.i(TAG, temp.getFloor_int() + "");
                        if (temp.getFloor_int() == floorid) {
                            map = temp;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (map == null) {
                    map = list.get(0);
                }
            }
        }
        return map;
    }


    /**
     * 按照楼层名获取数据,找不到时返回第一个；
     *
     * @param floorid 楼层名
     */
    public MapDataInfo getMapInfoByFloorname(String floorid) {
        // floorid must not be null. Normalising examples: "2f" becomes "2F" then "2" then "2F";
        // "-1F" becomes "-1" then "B1", which keeps no F because it contains B; "b1" stays "B1".
        // The result is compared exactly with getFloor_string.
        String floorname = floorid.toUpperCase().replace("F", "").replace("-", "B");
        if (!floorname.contains("B")) {
            floorname += "F";
        }
        L.i(TAG, "getMapInfoByFloorname：" + floorname);
        MapDataInfo map = null;
        List<MapDataInfo> list = getMapListAll();
        if (list != null && list.size() > 0) {
            L.i(TAG, list.toString());
            try {
                for (int i = 0; i < list.size(); i++) {
                    MapDataInfo temp = list.get(i);
                    L.i(TAG, temp.getFloor_int() + "");
                    // If an entry's floor string is null, the exception ends the loop inside the
                    // try, and the code falls back to the first entry.
                    if (temp.getFloor_string().equals(floorname)) {
                        map = temp;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map == null) {
                map = list.get(0);
            }
        }
        return map;
    }

    /**
     * Returns the index within the list filtered by maptype. A result of 0 means either that the
     * first entry matched or that none did. getMapList never returns null, so the loop is reached
     * even before any data is loaded.
     */
    public int getPositionByFloor(int floor, int maptype) {
        int position = 0;
        List<MapDataInfo> list = getMapList(maptype);
        for (int i = 0; i < list.size(); i++) {
            MapDataInfo temp = list.get(i);
            if (temp.getFloor_int() == floor) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns the shared static list itself, which may be null before the first successful load.
     */
    public List<MapDataInfo> getMapListAll() {
        return mDataList;
    }

    /**
     * Always returns a new list, empty when nothing is loaded yet. Only MAP_TYPE_ALL bypasses the
     * type comparison.
     */
    public List<MapDataInfo> getMapList(int maptype) {
        List<MapDataInfo> list = new ArrayList<MapDataInfo>();
        if (mDataList != null) {
            for (MapDataInfo mapinfo : mDataList) {
                if (mapinfo.getMap_type() == maptype
                        || maptype == MAP_TYPE_ALL) {
                    list.add(mapinfo);
                }
            }
        }
        return list;
    }

    /**
     * Serialises the staging list, not mDataList. SaveStringToFile encrypts the result, and any
     * exception here is swallowed.
     */
    private void saveMapListToFile() {
        try {
            Gson gson = new Gson();
            String msg = gson.toJson(mDataListTemp, new TypeToken<List<MapDataInfo>>() {
            }.getType());
            SaveStringToFile(MAP_LIST_PATH, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Reverse of saveMapListToFile: read, AES-decrypt with the same key, then parse. Any failure
     * leaves mDataList null, so the next init reloads.
     */
    private void getListFromFile() {
        try {
            String json = GetStringFromFile(MAP_LIST_PATH);
            json = AesUtil.Decrypt(json, MapConfig.AES_KEY);
            Gson gson = new Gson();
            mDataList = new ArrayList<MapDataInfo>();
            mDataList = gson.fromJson(json, new TypeToken<List<MapDataInfo>>() {
            }.getType());
        } catch (Exception e) {
            mDataList = null;
            e.printStackTrace();
        }
    }

    /**
     * The whole string is AES-encrypted first, and the cipher text's bytes then overwrite the
     * file. Open and write errors are silently ignored, so callers cannot tell whether the save
     * happened.
     */
    public void SaveStringToFile(String Filename, String SaveString) {
        File SaveFile;
        FileOutputStream outStream;
        byte[] buffer;
        try {
            SaveFile = new File(Filename);
            buffer = AesUtil.Encrypt(SaveString, MapConfig.AES_KEY).getBytes();
            outStream = new FileOutputStream(SaveFile);
            try {
                outStream.write(buffer);
            } finally {
                outStream.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and turns it into a string with the
     * platform default charset. Returns an empty string when the file is missing or reading fails.
     */
    public String GetStringFromFile(String Filename) {
        File ReadFile;
        String Result = "";
        try {
            ReadFile = new File(Filename);
            FileInputStream inStream = new FileInputStream(ReadFile);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            try {
                while ((length = inStream.read(buffer)) != -1) {
                    stream.write(buffer, 0, length);
                }
                stream.close();
                inStream.close();
                Result = stream.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        return Result;
    }

    //获取地图数据
    private void getMapData() {
        // The saved list is loaded before the network request, so the failure handlers have a list
        // to pass to svgloadCall even when offline.
        getListFromFile();
        requestMallMapData(LibraryMallHelper.getMallId(context));
    }


    // Mark 从API获取楼层信息
    private void requestMallMapData(final int mallId) {
        try {
            // A fresh response and a cached one both go to formatMapFloorJSON, so either continues
            // the chain into getMapFromServer. On HTTP failure, the list loaded from file is
            // handed over instead.
            HttpGetCacheHelper httpGetCache = new HttpGetCacheHelper(context);
			String url = String.format("https://m.mall.example/api/v1/system/floor/%1$s", mallId);
            httpGetCache.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {
                @Override
                public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                    formatMapFloorJSON(responseInfo.result, mallId);
                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    if (svgloadCall != null && mDataList != null) {
                        svgloadCall.loadSvgList(mDataList);
                    }
                }

                @Override
                public void onCacheSuccess(String responseInfo) {
                    formatMapFloorJSON(responseInfo, mallId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the floors of every building into one list and turns each into an entry. Its
     * relative SVG path comes from the mall id and floor id, for example mall 7 and floor 3 give
     * "svg_mall7/3.svg". Zoom runs from 0.5 to 3.5 in steps of 0.5. The floor name is passed for
     * two constructor arguments.
     */
    private void formatMapFloorJSON(String mJSON, int mallId) {
        try {
            Gson gson = new Gson();
            APIResultInfo<List<MapBuilding>> apiBuilding = new APIResultInfo<List<MapBuilding>>();

            apiBuilding = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<MapBuilding>>>() {
            }.getType());
            List<MapBuilding> listBuilding = apiBuilding != null ? apiBuilding.getItems() : null;
            List<MapFloor> listFloor = new ArrayList<>();
            if (listBuilding != null) {
                for (MapBuilding mapBuilding : listBuilding) {
                    if (mapBuilding.getFloor() != null)
                        listFloor.addAll(mapBuilding.getFloor());
                }
            }
            // Resetting here discards the entries of any earlier response before the new floors
            // are added.
            mDataListTemp = new ArrayList<MapDataInfo>();
            //构建缩放比例
            float maxscale_shop = 3.5f;
            float minscale_shop = 0.5f;
            float scaleStep_shop = 0.5f;
            for (MapFloor item : listFloor) {
                String svg_filename = "svg_mall" + mallId + "/" + item.getFloorId() + ".svg";
                MapDataInfo mapinfo = new MapDataInfo(svg_filename, item.getFloorId(),
                        item.getFloor(), item.getFloor(), false, 1, 0, true, maxscale_shop, minscale_shop,
                        scaleStep_shop, item.getWidth(), item.getHeight());
                mDataListTemp.add(mapinfo);

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Runs whether or not parsing succeeded, so the map-info request is always made after a
        // floor response.
        getMapFromServer();
    }

    /**
     * Every staging entry whose floor number matches is pointed at the local SVG file, with the
     * server version and URL recorded and the asset flag cleared. The list is then saved and read
     * back after each match, so five attached floors mean five save/read cycles.
     */
    private void addServerMap(String filePath, int floor_int, int version, String map_url) {
        for (int i = 0; i < mDataListTemp.size(); i++) {
            MapDataInfo mapinfo = mDataListTemp.get(i);
            if (mapinfo.getFloor_int() == floor_int) {
                mapinfo.setSvg_filename(filePath);
                mapinfo.setVersion(version);
                mapinfo.setIsAssetFile(false);
                mapinfo.setMap_url(map_url);
                if (svgloadCall != null) {
                    svgloadCall.loadSvg(mapinfo);
                }
                saveMapListToFile();
                getListFromFile();
            }
        }
    }


    /**
     * No retries, a 6 s connection timeout and a 6 s socket timeout, with GET responses cached for
     * 60 s by default. MAPINFO_API_USEDES picks the endpoint, and the same flag decides whether
     * downloaded files are base64 and DES decoded.
     */
    private void getMapFromServer() {
        HttpUtils http = new HttpUtils(6000);
        http.configRequestRetryCount(0);//设置重复数
        http.configSoTimeout(6000);//设置链接时间
        http.configDefaultHttpCacheExpiry(60 * 1000);//60s自动缓存
        String api;
        if (ConfigAPI.MAPINFO_API_USEDES) {
            api = "https://m.mall.example/api/v1/system/desMapInfo/%1$s";
        } else {
            api = "https://m.mall.example/api/v1/system/mapinfo/%1$s";
        }
		String url = String.format(api, LibraryMallHelper.getMallId(context));
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.i(TAG, "getMapFromServer onSuccess");
                String json = responseInfo.result;
                try {
                    Gson gson = new Gson();
                    APIResultInfo<List<MapInfo>> apiInfo = gson.fromJson(json, new TypeToken<APIResultInfo<List<MapInfo>>>() {
                    }.getType());
                    // A missing item list makes the size call below throw. The catch then hands
                    // the cached list to svgloadCall.
                    List<MapInfo> mapList = apiInfo.getItems();
					apiInfo.getSchema();
					apiInfo.getHost();
					apiInfo.getContextPath();
                    // The total goes to both progress callbacks before any download starts, so
                    // they can count later downSuccess and downFail calls against it.
                    int mapCount = mapList.size();
                    if (updateCallback != null) {
                        updateCallback.downTotal(mapCount);
                    }
                    if (reloadCallback != null) {
                        reloadCallback.downTotal(mapCount);
                    }
                    for (int i = 0; i < mapCount; i++) {
                        MapInfo jModel = mapList.get(i);
						int floor_int = jModel.getFloorId();
						String map_url = jModel.getMapUrl();
						if (ConfigAPI.MAPINFO_API_USEDES) {
							map_url = "https://m.mall.example/api/v1/" + map_url;
						}else{
							map_url = "https://m.mall.example/api/v1/" + map_url;
						}
                        int version = jModel.getVersion();
                        // The name is the MD5 of floor, URL and version joined together, for
                        // example "2" + url + "5". A new version or URL gives a new name, so the
                        // existence check misses and a fresh download starts; the old file stays
                        // on disk.
                        String fileName = buildFileName(floor_int, map_url, version);
                        Boolean hasFile = checkFile(fileName);
                        if (!hasFile || bForce) {
                            L.i(TAG, "开始下载:" + fileName + "," + floor_int + "," + version);
                            // downMapFile returns before the file arrives. addServerMap for this
                            // floor runs later from its success callback.
                            downMapFile(map_url, fileName, floor_int, version);
                            L.i(TAG, "结束下载:" + fileName + "," + floor_int + "," + version);
                        } else {
                            L.i(TAG, "不下载,读取文件Begin:" + fileName + "," + floor_int + "," + version);
                            // The file already exists, so the entry is attached at once without
                            // any content check.
                            addServerMap(MAP_PATH + "/" + fileName, floor_int, version, map_url);
                            L.i(TAG, "不下载,读取文件End:" + fileName + "," + floor_int + "," + version);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (svgloadCall != null && mDataList != null) {
                        svgloadCall.loadSvgList(mDataList);
                    }
                }

            }


            @Override
            public void onFailure(HttpException error, String msg) {
                L.i(TAG, "getMapFromServer onFailure");
                if (svgloadCall != null && mDataList != null) {
					svgloadCall.loadSvgList(mDataList);
                }
            }
        });


    }


    /**
     * Deletes the stored file for this name, then starts a new download into the same path.
     * Callers can use it when a stored SVG cannot be used.
     */
    public void deleteErrorFileAndDownMapFile(final String map_url, final String fileName, final int floor_int, final int version) {
        try {
            File mFile = new File(MAP_PATH + "/" + fileName);
            if (mFile.exists()) {
                mFile.delete();
            }
            downMapFile(map_url, fileName, floor_int, version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads straight into MAP_PATH under the given name, with 6 s timeouts and no retries. The
     * response is then processed in place in onSuccess.
     */
    private void downMapFile(final String map_url, final String fileName, final int floor_int, final int version) {
        HttpUtils http_file = new HttpUtils(6000);
        http_file.configRequestRetryCount(0);//设置重复数
        http_file.configSoTimeout(6000);//设置链接时间
        http_file.configDefaultHttpCacheExpiry(30 * 1000);//30s自动缓存
        RequestParams mParams = new RequestParams();
        mParams.setPriority(Priority.BG_NORMAL);
        try {
            http_file.download(map_url, MAP_PATH + "/" + fileName, true, false, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    L.i(TAG, "onStart");
                    L.i(TAG, "downMapFile onStart:" + map_url);
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    L.i(TAG, "onLoading:" + current);
                    L.i(TAG, "downMapFile onLoading:" + map_url);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    L.i(TAG, "onSuccess");
                    L.i(TAG, "downMapFile onSuccess:" + map_url);
                    File svgFile = null;
                    FileInputStream inStream = null;
                    FileOutputStream outStream = null;
                    try {
                        svgFile = responseInfo.result;
                        inStream = new FileInputStream(svgFile);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int length = -1;
                        while ((length = inStream.read(buffer)) != -1) {
                            stream.write(buffer, 0, length);
                        }
                        stream.close();
                        inStream.close();
                        // The whole downloaded file is read as text before any check. json cannot
                        // be null here, because toString always returns a string.
                        String json = stream.toString();
                        Boolean fileError = false;
                        if (json != null) {
                            // When the DES flag is on, the body is base64-decoded and then
                            // DES-decrypted. If that throws, the exception is caught and json
                            // stays as downloaded, leaving the svg check below to decide.
                            if (ConfigAPI.MAPINFO_API_USEDES){
                                try {
                                    BASE64Decoder decoder = new BASE64Decoder();
                                    byte[] b1 = decoder.decodeBuffer(json);
                                    json = SecurityHelper.desDecrypt(new String(b1), "CHANGEME");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only text containing "<svg" is accepted. Anything else is deleted
                            // and reported through downFail.
                            if (json.contains("<svg")) {
                                // Every ampersand becomes a space before storing.
                                json = json.replaceAll("&", " ");
                                outStream = new FileOutputStream(svgFile);
                                // The same downloaded file is overwritten, so what stays on disk
                                // is the prefix followed by AES cipher text, not the raw SVG.
                                json = "APPENCRYPT" + AesUtil.Encrypt(json, MapConfig.AES_KEY); //添加固定头部,并进行加密
                                outStream.write(json.getBytes());
                                outStream.close();
                                // The entry is attached and saved only after the encrypted file
                                // has been written.
                                addServerMap(MAP_PATH + "/" + fileName, floor_int, version, map_url);
                            } else {
                                fileError = true;
                            }
                        } else {
                            fileError = true;
                        }
                        // Each response that gets this far produces exactly one downSuccess or
                        // downFail. A network failure in onFailure, or an IOException thrown
                        // earlier, reports neither, so the count can stay below downTotal.
                        if (fileError) {
                            svgFile.delete();
                            if (updateCallback != null) {
                                updateCallback.downFail();
                            }
                            if (reloadCallback != null) {
                                reloadCallback.downFail();
                            }
                        } else {
                            if (updateCallback != null) {
                                updateCallback.downSuccess();
                            }
                            if (reloadCallback != null) {
                                reloadCallback.downSuccess();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outStream != null) {
                            try {
                                outStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    L.i(TAG, "downMapFile onFailure:" + map_url);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Set only by the four-argument constructor, and told the same progress events as
     * reloadCallback.
     */
    private SVGHelper.SVGUpdateCallback updateCallback = null;

    /**
     * Reads an asset through the context argument rather than the field, and joins its lines
     * without line breaks. Returns an empty string on any error.
     */
    public String getStringFromAssert(Context context, String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            try {
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    Result += line;
                }
            } finally {
                bufReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    private String buildFileName(int floor_int, String map_url, int version) {
        String filename = floor_int + map_url + version;
        return MD5.getMD5(filename);
    }

    /**
     * Checks only that the file exists, not that its content is valid;
     * deleteErrorFileAndDownMapFile handles the bad-content case.
     */
    private Boolean checkFile(String fileName) {
        File mFile = new File(MAP_PATH + "/" + fileName);
        if (!mFile.exists()) {
            return false;
        }
        return true;
    }


    // mark 根据类型返回站点名称
    public String getServiceStationNameByStype(String stype) {
        String name = "";
        if (stype.equals("0")) {
            name = "店铺";
        }else if (stype.equals("1")){
            name = "洗手间";
        }else if (stype.equals("2")){
            name = "直升电梯";
        }else if (stype.equals("3")){
            name = "手扶电梯";
        }else if (stype.equals("4")){
            name = "婴儿房";
        }else if (stype.equals("5")){
            name = "哺乳室";
        }else if (stype.equals("6")){
            name = "楼梯";
        }else if (stype.equals("7")){
            name = "存包处";
        }else if (stype.equals("8")){
            name = "提款机";
        }else if (stype.equals("9")){
            name = "手机充电";
        }else if (stype.equals("10")){
            name = "改衣处";
        }else if (stype.equals("11")){
            name = "客服中心";
        }else if (stype.equals("12")){
            name = "贵宾服务";
        }else if (stype.equals("13")){
            name = "停车位";
        }else if (stype.equals("14")){
            name = "汽车出入口";
        }else if (stype.equals("15")){
            name = "出入口";
        }else if (stype.equals("16")){
            name = "收银台";
        }else if (stype.equals("17")){
            name = "";
        }else if (stype.equals("-1")){
            name = "空白区域";
        }
        return name;
    }


}
