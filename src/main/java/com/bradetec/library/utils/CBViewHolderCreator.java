package com.bradetec.library.utils;

/**
 * @describe 创建ViewHolder
 */
public interface CBViewHolderCreator<Holder> {
    //创建Holder
    Holder createHolder();
}
