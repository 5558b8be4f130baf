package com.bradetec.kingmo;

public interface ConfigAPI {

    /** 地图数据是否走加密接口（system/desMapInfo） */
    public boolean MAPINFO_API_USEDES = false;
}
