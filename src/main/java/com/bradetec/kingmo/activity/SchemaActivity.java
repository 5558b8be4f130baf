/*
 * Entry point for deep links such as notification taps. It reads the intent's data URI, logs its
 * parts, then finishes so it does not stay on screen. For the "com.bradetec.kingmo" scheme, host
 * plus path selects a route; the route fills a Bundle from the query, and most routes have
 * ActivityStartHelper open a nested fragment page. The "kingmo" scheme knows only "wallet", which
 * opens the points payment page with the raw query as the order id. Both payment routes open that
 * page only while LoginHelper reports a bound VIP card.
 */
package com.bradetec.kingmo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bradetec.kingmo.fragment.CouponListFragment;
import com.bradetec.kingmo.fragment.ScanningPointsPayFragment;
import com.bradetec.kingmo.fragment.canting.CanTingFragment;
import com.bradetec.kingmo.fragment.details.CanTingDetailsFragment;
import com.bradetec.kingmo.fragment.details.CouponDetailsFragment;
import com.bradetec.kingmo.fragment.details.GiftDetailsFragment;
import com.bradetec.kingmo.fragment.details.ShangHuDetailsFragment;
import com.bradetec.kingmo.fragment.details.ShopGoodsDetailsFragment;
import com.bradetec.kingmo.fragment.shanghu.ShangHuFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;

import java.util.List;

/**
 * 
 * <pre>
 * 功能说明:消息页面（android://schema/[host]/[path]?[query]）。host和path就是点击通知之后跳到指定页面的参数。 
 * </pre>
 */
public class SchemaActivity extends com.bradetec.weibo.activity.BaseActivity {
    /**
     * Log tag used by printToLog.
     */
    private static String TAG="SchemaActivity";
    /**
     * Created in onCreate and consulted only by the two payment routes.
     */
    private LoginHelper mLoginHelper; 
    /**
     * Only dispatches. The "com.bradetec.kingmo" scheme is routed by host plus path to a nested
     * fragment page. The "kingmo" scheme handles only "wallet". The activity shows nothing itself.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginHelper=new LoginHelper(SchemaActivity.this);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // An intent without data opens nothing and falls through to finish.
        if (uri != null) {
            printToLog(uri);

            if (uri.getScheme() != null && uri.getScheme().equals("com.bradetec.kingmo")) {
                Bundle bundle = new Bundle();
                String urlPath = uri.getHost() + uri.getPath();
                try{
                //com.bradetec.kingmo://restaurant/list?cityid=1&typeid=0&floorid=0   餐厅列表
                    if (urlPath!= null&&urlPath.equals("restaurant")) {
                        // The id is required here: Integer.valueOf on a missing or non-numeric id
                        // throws NumberFormatException, so the catch below skips the page; id=12
                        // stores 12.
                        bundle.putInt("id", Integer.valueOf(uri.getQueryParameter("id"))+0);
                        ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                                CanTingDetailsFragment.class, null, "bundle", bundle);
                    } else if (urlPath !=null &&urlPath.equals("restaurant/list")) {
                        String typeId=uri.getQueryParameter("typeid");
                        String floorid=uri.getQueryParameter("floorid");
                        // A missing typeid or floorid defaults to 0, but a present non-numeric
                        // value still throws and opens nothing.
                        bundle.putInt("typeid", typeId==null?0:Integer.valueOf(uri.getQueryParameter("typeid"))+0);                  
                        bundle.putInt("floorid", floorid!=null?Integer.valueOf(uri.getQueryParameter("floorid"))+0:0);
                        ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                                CanTingFragment.class, null, "bundle", bundle);                 
                    }else if (urlPath !=null && urlPath.equals("coupon")) {
                    	// Unlike the restaurant route, a missing id here becomes 0 rather than
                    	// aborting.
                    	bundle.putInt("id", uri.getQueryParameter("id")!=null?Integer.valueOf(uri.getQueryParameter("id"))+0:0);
                    	ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                    			CouponDetailsFragment.class, null, "bundle", bundle);
                    }else if (urlPath!= null && urlPath.equals("coupon/list")) {
                        String typeId=uri.getQueryParameter("typeid");
                        String floorid=uri.getQueryParameter("floorid");
                        String shopId =uri.getQueryParameter("shopid");                  	
                        bundle.putInt("typeid",typeId==null?0:Integer.valueOf(uri.getQueryParameter("typeid"))+0);               
                        bundle.putInt("floorid", floorid==null?0:Integer.valueOf(uri.getQueryParameter("floorid"))+0);
                        // Stored under "shopId" with a capital I, while good/list uses "shopid";
                        // the receiving fragment has to read the exact key.
                        bundle.putInt("shopId",shopId!=null?Integer.valueOf(uri.getQueryParameter("shopid"))+0:0);
                        ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                                CouponListFragment.class, null, "bundle", bundle);                 
                    } else if (urlPath !=null &&urlPath.equals("shop")) {           
                        bundle.putInt("id", uri.getQueryParameter("id")!=null?Integer.valueOf(uri.getQueryParameter("id"))+0:0);
                        ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                                ShangHuDetailsFragment.class, null, "bundle", bundle);
                    } else if (urlPath!= null &&urlPath.equals("shop/list")) {
                        String typeId=uri.getQueryParameter("typeid");
                        String floorid=uri.getQueryParameter("floorid");                 
                        bundle.putInt("typeid", typeId==null?0:Integer.valueOf(uri.getQueryParameter("typeid"))+0);                  
                        bundle.putInt("floorid", floorid!=null?Integer.valueOf(uri.getQueryParameter("floorid"))+0:0);
                        ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                                ShangHuFragment.class, null, "bundle", bundle);                 
                    } else if (urlPath!= null && urlPath.equals("push")) {
                        // 推送消息不跳转
                    }else if (urlPath !=null &&  urlPath.equals("good")) {
                    	bundle.putInt("id", uri.getQueryParameter("id")!=null?Integer.valueOf(uri.getQueryParameter("id"))+0:0);
                    	ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                    			ShopGoodsDetailsFragment.class, null, "bundle", bundle);
                    }else if (urlPath != null && urlPath.equals("good/list")) {                	
                        // This branch has no defaults: each of typeid, floorid and shopid must be
                        // present and numeric, otherwise the catch below is reached.
                        bundle.putInt("typeid",Integer.valueOf(uri.getQueryParameter("typeid")));        
                        bundle.putInt("floorid", Integer.valueOf(uri.getQueryParameter("floorid")));
                        bundle.putInt("shopid", Integer.valueOf(uri.getQueryParameter("shopid"))); 
                    }else if (urlPath!= null&& urlPath.equals("gift")) {
                    	bundle.putInt("id", uri.getQueryParameter("id")!=null?Integer.valueOf(uri.getQueryParameter("id"))+0:0);
                    	ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                    			GiftDetailsFragment.class, null, "bundle", bundle);
                    }else if (urlPath !=null && urlPath.equals("gift/list")) {
                    	// Same rule as good/list, with changetype in place of shopid.
                    	bundle.putInt("typeid",Integer.valueOf(uri.getQueryParameter("typeid")));        
                        bundle.putInt("floorid", Integer.valueOf(uri.getQueryParameter("floorid")));
                        bundle.putInt("changetype", Integer.valueOf(uri.getQueryParameter("changetype"))); 
                    }else if (urlPath !=null &&urlPath.equals("payewallet")) {
                    	// Without a bound VIP card this route does nothing and the activity simply
                    	// finishes.
                    	if (mLoginHelper.isVipCardBound()) {
                    		bundle.putString("orderId",uri.getQuery());
                    		ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                                    ScanningPointsPayFragment.class, null, "bundle", bundle); 
                    	}
                    }
                }
                catch (NumberFormatException e) {
                    // A bad number only skips navigation; finish below still runs.
                    e.printStackTrace();
                }
            }else if (uri.getScheme() != null && uri.getScheme().equals("kingmo")) {//支付
            	Bundle bundle = new Bundle();
            	 String urlPath = uri.getHost() + uri.getPath();
            	if (urlPath !=null && urlPath.equals("wallet")) {
                	if (mLoginHelper.isVipCardBound()) {
                		bundle.putString("orderId",uri.getQuery());                		
                		ActivityStartHelper.goActivityWhickNestSomefragment(SchemaActivity.this,
                                ScanningPointsPayFragment.class, null, "bundle", bundle); 
                	}
            	}
            }
        }
        // Reached after every route, so this activity closes right after starting the target page
        // or finding none.
        finish();
    }

    /**
     * Writes the URL, scheme, host, each path segment and the query to Logcat under TAG.
     */
    private void printToLog(Uri uri) {
        StringBuffer sb = new StringBuffer();
        sb.append("url: " + uri.toString());
        sb.append("\nscheme: " + uri.getScheme());
        sb.append("\nhost: " + uri.getHost());
        sb.append("\npath: ");
        List<String> segments = uri.getPathSegments();
        // Rebuilds the path from its segments: /list/detail prints as /list/detail, and an empty
        // path prints nothing after "path:".
        for (int i = 0; segments != null && i < segments.size(); i++) {
            sb.append("/" + segments.get(i));
        }
        // Prints "?null" when the URI has no query.
        sb.append("\nquery: ?" + uri.getQuery());
        Log.d(TAG, sb.toString());

    }
}
