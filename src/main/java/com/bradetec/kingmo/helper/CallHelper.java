/*
 * Asks the user to confirm before placing a phone call. A CustomDialog shows the number. Only its
 * confirm button requests the CALL_PHONE runtime permission through Acp. When permission is
 * granted, an ACTION_CALL intent dials directly; when it is denied, a short toast appears.
 */
package com.bradetec.kingmo.helper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.view.dialogs.CustomDialog;
import com.bradetec.weibo.helper.ToastHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

public class CallHelper {
    public static void dialPhoneNumber(final Activity activity, final String phone ){
        CustomDialog.Builder mCustomDialog = new CustomDialog.Builder(activity);
        // The resource string must hold one format specifier, and phone is substituted as its
        // first argument.
        String message=  String.format (activity.getString(R.string.string_dialog_dial_number),phone);

        mCustomDialog.setTitle(R.string.string_dialog_notice)
                .setText( message)
                .setNegativeButton(R.string.string_btn_cancel,  new DialogInterface.OnClickListener() {
                    // Cancel adds no action of its own.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.string_btn_commit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Permission is requested only after confirmation, so declining the dialog
                        // never brings up the system permission prompt.
                        Acp.getInstance(activity).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.CALL_PHONE)
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        try{
                                            // ACTION_CALL starts the call without the dialer's own
                                            // confirmation, which is why CALL_PHONE is needed;
                                            // phone is appended unencoded, so "123456" becomes
                                            // "tel:123456".
                                            Intent intent = new Intent( Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                            activity.startActivity(intent);
                                        }
                                        catch(SecurityException ex){
                                            // If the permission is withdrawn between the grant and
                                            // startActivity, the call does not happen and the
                                            // error is only logged.
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        // Shows a fixed message saying the permission could not be
                                        // obtained.
                                        ToastHelper.showToastShort(activity, "权限获取失败" );
                                    }
                                });

                    }
                });

        mCustomDialog.create().show();
    }
}
