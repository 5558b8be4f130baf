/*
 * Lighter base activity with only the library initialisation and the foreground listen-broadcast
 * handling. While resumed, it receives the in-app URL broadcast and, based on the cached
 * ListenActivity and ListenFlag values, opens the URL in BrowserActivity directly, asks first with
 * a dialog, or does nothing. It has no mall setup, status-bar styling, font wrapping or loading
 * dialog.
 */
package com.bradetec.kingmo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.common.BeepVibrateHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.library.LibraryInit;
import com.bradetec.library.utils.ACache;

/**
 * Describe:基础Activity
 */
public class BaseActivity2 extends FragmentActivity {
    /**
     * Created in onCreate and used for the beep and vibration when a broadcast URL is opened or
     * its dialog is shown.
     */
    private BeepVibrateHelper mBeepVibrateHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化库文件
        LibraryInit.initLibrary(this);
        mBeepVibrateHelper = new BeepVibrateHelper(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is active only while the activity
        // is resumed.
        registerReceiver();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts BrowserActivity through ActivityStartHelper with the url extra and canchangetitle set
     * to true.
     */
    private void openURL(String url)
    {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("canchangetitle", true);
        ActivityStartHelper.startActivity(this, intent, null);
    }
    /**
     * Does nothing when checkListenFlag is false. Otherwise a null or empty text is replaced by
     * listen_dialog_hint_text, confirm opens the URL, and the beep plays when the dialog is shown.
     */
    private void openDialog(final String url,String icon,String text)
    {
        boolean checkFlag = checkListenFlag();
        Log.d("", "checkListenFlag():"+checkFlag);
        if (checkListenFlag())
        {
            SweetAlertDialog sa = SweetDialogHelper.showNormalDialog(BaseActivity2.this, null, text==null||text.equals("")?getString(R.string.listen_dialog_hint_text):text,
                    true, getString(R.string.cancel), getString(R.string.listen_dialog_hint_button),
                    new SweetDialogHelper.SweetDialogClickCallback() {
                        @Override
                        public void onClickCancel() {
                        }

                        @Override
                        public void onClickConfirm() {
                            openURL(url);
                        }
                    }, false).setCloseTime(5);
            sa.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
           });
            if (mBeepVibrateHelper != null) mBeepVibrateHelper.playBeepSoundAndVibrate();
        }
    }

    // false only when the cached listen flag is "1"
    public Boolean checkListenFlag()
    {
        return ACache.get(BaseActivity2.this).getAsString("ListenFlag")!=null ?
                !ACache.get(BaseActivity2.this).getAsString("ListenFlag").equals("1")?true:false : true;
    }
    /**
     * Returns true only for a cached "ListenActivity" value of "1"; a null value yields false.
     */
    private Boolean checkListnActivity()
    {
        return ACache.get(BaseActivity2.this).getAsString("ListenActivity")!=null ?
                ACache.get(BaseActivity2.this).getAsString("ListenActivity").equals("1")?true:false : false;
    }

   /**
    * Holds the receiver registered in the latest onResume.
    */
   private ListenReceiveReceiver receiver3;
    public static String BROADCAST_ACTION_NAME_LISTEN = "android.intent.action.macalline.MainListenReceiveReceiver";
    /**
     * Handles only intents with a "bundle" extra; any exception while reading it or opening the
     * URL is printed and swallowed.
     */
    public class ListenReceiveReceiver extends BroadcastReceiver{

        private static final String TAG="ListenReceiveReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle!=null)
                {
                    String url = bundle.getString("url");
                    String icon = bundle.getString("icon");
                    String text = bundle.getString("text");
                    // If ListenActivity is "1", the URL opens immediately with a beep; otherwise
                    // the decision passes to openDialog and its ListenFlag check.
                    Boolean isListenActivity = checkListnActivity();
                    Log.d("ListenReceiveReceiver", "isListenActivity:"+isListenActivity);
                    if (isListenActivity)
                    {
                        openURL(url);
                        if (mBeepVibrateHelper != null) mBeepVibrateHelper.playBeepSoundAndVibrate();
                    }
                    else
                        openDialog(url, icon, text);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    private void registerReceiver() {
        // Clears any earlier registration before creating a fresh receiver, so only one is
        // registered at a time.
        unregisterReceiver();
        receiver3 = new ListenReceiveReceiver();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(BROADCAST_ACTION_NAME_LISTEN);
        // From Android 13 the receiver is registered as not exported, which blocks broadcasts from
        // other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver3, filter3, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver3, filter3);
        }
    }
    private void unregisterReceiver()
    {
        try {
            // Fails when nothing is registered yet, as on the first onResume; the exception is
            // caught and ignored.
            unregisterReceiver(receiver3);
        } catch (Exception e) {

        }
    }

}
