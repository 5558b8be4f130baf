/*
 * Holds a selected tag, a shop info and a list of @ items in static fields, so any code in the
 * process reads and changes the same values. clear() resets the tag and shop info to null and
 * empties the list; it does not replace the list object.
 */
package com.bradetec.weibo.helper.data;

import com.bradetec.weibo.bean.AtItemModel;
import com.bradetec.weibo.bean.ShopInfo;
import com.bradetec.weibo.bean.TagInfoResult;

import java.util.ArrayList;
import java.util.List;

public class PublishDataHelper {

    private static TagInfoResult tag;
    private static ShopInfo shopInfo;
    /**
     * Created once and never reassigned, so the list is never null and a reference a caller holds
     * stays valid after clear().
     */
    private static List<AtItemModel> atItemList = new ArrayList<AtItemModel>();

    public static void clear(){
        setTag(null);
        setShopInfo(null);
        atItemList.clear();
    }
    public static TagInfoResult getTag() {
        return tag;
    }

    public static void setTag(TagInfoResult tag) {
        PublishDataHelper.tag = tag;
    }

    public static ShopInfo getShopInfo() {
        return shopInfo;
    }

    public static void setShopInfo(ShopInfo shopInfo) {
        PublishDataHelper.shopInfo = shopInfo;
    }

    /**
     * Returns the live shared list rather than a copy, so a caller that edits it changes what
     * getAtItemCount and other readers see.
     */
    public static List<AtItemModel> getAtItemList() {
        return atItemList;
    }

    public static int getAtItemCount(){
        return atItemList.size();
    }

    public static void addAtItem(AtItemModel atItemModel){
        atItemList.add(atItemModel);
    }
}
