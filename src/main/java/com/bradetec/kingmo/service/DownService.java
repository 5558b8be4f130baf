/*
 * Downloads an update APK in the background and hands it to the system installer. onStartCommand
 * registers a receiver for the service's own broadcast, reads the download URL from ACache and
 * starts a worker thread. That thread streams the file into savePath and posts messages to
 * mHandler, which runs on the main thread. DOWN_UPDATE messages send BROADCAST_ACTION_NAME, and
 * NotificationReceiver then redraws the progress notification from the shared progress field.
 * DOWN_OVER shows the finished notification and, unless isStop is set, launches the installer and
 * ends the process. The receiver is unregistered in onDestroy.
 */
package com.bradetec.kingmo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.view.UpdateDialogView;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownService extends Service {	
	private String TAG=DownService.class.getSimpleName();
	private static final int DOWN_UPDATE=1;  //下载中 
    private static final int DOWN_OVER=2;    //下载结束
    private static final int NO_SDCARD=3;    //无SD卡
    
    /**
     * Set only by the cancel callback in showDialog; when true, DOWN_OVER skips the install and
     * the exit and just stops the service.
     */
    private boolean isStop=false;
    public static final String SERVICENAME="com.bradetec.kingmo.service.DownService";
    /**
     * progress is a percentage written by the download thread and read on the main thread by
     * NotificationReceiver.
     */
    private int progress;
    /**
     * The last percentage announced, starting at -1 so that the first computed value of 0 still
     * triggers an update.
     */
    private int progressPre=-1;
    private NotificationReceiver receiver;
    private UpdateDialogView updateDialogView;
    
    public static final String savePath = ConfigCommon.SDCARD_PATH+"/apk/";
    /**
     * The handler sends this action and the receiver filters on it, so progress reaches the
     * notification only through this broadcast round trip.
     */
    public static String BROADCAST_ACTION_NAME="android.intent.action.macalline.DownService.NotificationReceiver";
    private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			   case DOWN_UPDATE:
					Intent intent = new Intent(BROADCAST_ACTION_NAME);
					sendBroadcast(intent);
				   break;
			   case DOWN_OVER:
				   if (updateDialogView!=null) {
					   updateDialogView.dismiss();
				   }
				   // A value of 100 takes the completed branch of showNotication, which attaches
				   // the install PendingIntent to the notification.
				   showNotication(100);
				   
				   if(!isStop){
					   installApk();
					   // Exiting right after starting the installer means stopSelf below is
					   // reached only when isStop is true.
					   System.exit(0);  
				   }
				   stopSelf();
				   break;
			   case NO_SDCARD:
					ToastHelper.showToastShort(DownService.this, getString(R.string.version_update_fail_sdcard));
				   break;
			}
		}
	};
	
	private String apkUrl = null;
	private String saveFileName = null;
	private Thread downLoadThread = null;

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		registerReceiver();
		
		// The URL comes from the ACache key "updatehelper_apkurl", not from the intent. A null or
		// empty value only shows a toast and starts no download.
		String apkUrl = ACache.get(this).getAsString("updatehelper_apkurl");
		
		if (apkUrl == null||apkUrl.equals("")) {
			ToastHelper.showToastShort(this,getString(R.string.version_update_apkurl_fail_hint));				
		}else{
			Log.d(TAG, getString(R.string.version_update_background_hint));
			ToastHelper.showToastShort(this, getString(R.string.version_update_background_hint));				
			downloadApk(apkUrl);
		}
		// The intent can be null when the system restarts a sticky service, hence the check.
		froce=intent != null ? intent.getStringExtra("froce") : null;
		// START_STICKY asks the system to recreate the service if it is killed, and in that case
		// onStartCommand may be called with a null intent.
		return super.START_STICKY;  
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	
	/**
	 * Builds a one-button notice about missing storage that closes itself via setCloseTime(10);
	 * both click listeners only dismiss it.
	 */
	private void showSdDialog(){
		SweetAlertDialog noticeDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
		.setTitleText(getString(R.string.version_update_fail_title))
		.setContentText(getString(R.string.version_update_fail_sdcard))
		.showCancelButton(false)
		.setCancelText(getString(R.string.cancel))
		.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		})
		.setConfirmText(getString(R.string.ok))
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			}
		})
		.setCloseTime(10);
		noticeDialog.show();			
	}
	
	
	/**
	 * Posts one notification whose text shows a percentage, for example the progress hint followed
	 * by "42%" for progress 42. At 100 it shows the finished text and makes a tap open the
	 * installer for the saved file.
	 */
	private void showNotication(int progress){
		NotificationManager manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notice = new Notification(R.drawable.ic_launcher,getString(R.string.version_update_notify_hint), System.currentTimeMillis());
	    RemoteViews view = new RemoteViews(getPackageName(), R.layout.notify_down);
	    view.setProgressBar(R.id.progress, 100, progress, false);
	    view.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
	    
	    if(progress < 100){
	    	view.setTextViewText(R.id.title,getString(R.string.version_update_notify_progress_hint)+progress+"%");
	    }else{
	    	view.setTextViewText(R.id.title,getString(R.string.version_update_notify_over_hint));
			File apkfile = new File(saveFileName);
	 		// If the file is missing, the method returns before notify, so the earlier progress
	 		// notification stays as it was.
	 		if (!apkfile.exists()) {
	 			return;
	 		}
	 		Intent installIntent = new Intent(Intent.ACTION_VIEW);
	 		
	 		installIntent.setDataAndType( 
	 				apkUri(apkfile),
	 				"application/vnd.android.package-archive");
	 			
	 		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_GRANT_READ_URI_PERMISSION);
	 		// FLAG_IMMUTABLE is applied from Android M onward.
	 		PendingIntent updatePendingIntent = PendingIntent.getActivity(this, 0,installIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
	 		notice.contentIntent=updatePendingIntent;   
	    }
	    notice.contentView = view; 
	    notice.flags|=Notification.FLAG_AUTO_CANCEL;
	    // Using the fixed id 1001 makes each call replace the previous notification instead of
	    // stacking a new one.
	    manager.notify(1001, notice);
	} 
	/**
	 *开始下载apk文件并保存至本地
	 */
	private void downloadApk(String apkUrl) {
		try {
			this.apkUrl = apkUrl;
			// The file name is the MD5 of the URL, so the same URL always maps to the same file
			// and a repeated download overwrites it.
			saveFileName = savePath + MD5.getMD5(this.apkUrl);
			
			// The runnable reads the apkUrl and saveFileName fields, so both must be assigned
			// before the thread starts.
			downLoadThread = new Thread(mdownApkRunnable);
			downLoadThread.start(); 				
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
	}
	
	/**
	 * 安装apk文件
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setDataAndType(apkUri(apkfile),"application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(i);	
	}
	
	/**
	 * apk文件的Uri：7.0起经FileProvider给content://，以下仍是file://
	 */
	private Uri apkUri(File apkfile) {
		// FileProvider.getUriForFile throws IllegalArgumentException when the authority or the
		// file's directory is not configured for the provider.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.bradetec.kingmo.fileprovider", apkfile) : Uri.parse("file://" + apkfile.toString());
	}
	
	/*
	 * 下载apk的线程  
     */
    private Runnable mdownApkRunnable = new Runnable(){    	
			@Override
			public void run() {
				   HttpURLConnection conn = null;
				   InputStream is = null;
				   FileOutputStream fos = null;
				   try {
		            	System.out.println("====================");
		            	System.out.println(apkUrl);
		                URL url = new URL(apkUrl);
		                
		                conn = (HttpURLConnection)url.openConnection();
		                
		                //此句话关掉Http的GZIP压缩，有的服务器会返回压缩后的而不是真正的文件流，导致下载后是个只有几百K的压缩包，而不是原始的apk文件
		                conn.setRequestProperty("Accept-Encoding", "identity");
		                
		                conn.connect();
		                // getContentLength returns -1 when the server sends no length, and this
		                // value is the divisor for every progress calculation below.
		                int length = conn.getContentLength();
		                is = conn.getInputStream();
		                
		                File file = new File(savePath);
		                // A missing SD card only posts the NO_SDCARD toast; the download still
		                // continues.
		                boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);  
		                if(!sdCardExist){
		                	mHandler.sendEmptyMessage(NO_SDCARD);
		                }
		                if(!file.exists()){
		                	file.mkdirs();
		                } 
		                String apkFile = saveFileName;  
		                
		                File ApkFile = new File(apkFile);
		               
		                fos = new FileOutputStream(ApkFile);
		                
		                int count = 0;
		                byte buf[] = new byte[1024];
		                
		                // Reads the file in 1 KB chunks and posts DOWN_UPDATE only when the
		                // integer percentage rises. For example, with a 10240-byte file each full
		                // chunk adds 10, giving about ten updates.
		                do{   		                	
		                    int numread = is.read(buf);
		                    count += numread;
		                    
		                    // 计算进度条位置
		                    progress = (int) (((float) count / length) * 100);
		                    //更新进度
		                    if(progress>progressPre)
		                    {
		                    	Log.d(TAG, "progressPre:" + progressPre +",progress:" +progress );
		                    	 progressPre=progress;
		                    	mHandler.sendEmptyMessage(DOWN_UPDATE);
		                    }
		                    // read returns -1 at end of stream. Progress is raised to 100 before
		                    // DOWN_OVER, so the notification shows completion even if rounding
		                    // left it lower.
		                    if(numread <= 0){	
		                    	if(progress<100)
		                    	{
		                    		progress=100;
			                    	 mHandler.sendEmptyMessage(DOWN_UPDATE);
		                    	}
			                    
		                    	// 下载完成通知安装
		                    	mHandler.sendEmptyMessage(DOWN_OVER);
		                        break;
		                    }
		                    fos.write(buf,0,numread);
		                }while(!false);
		                
		                fos.close();
		                is.close();
		            } catch(MalformedURLException e) {	            	
		            	e.printStackTrace();
		            	onDownloadFailed();
		            } catch(IOException e) {
		            	e.printStackTrace();
		            	onDownloadFailed();
		            } finally {
		            	// The finally block closes both streams quietly and disconnects on both
		            	// the success path and the failure path.
		            	try { if (fos != null) fos.close(); } catch (IOException e) { }
		            	try { if (is != null) is.close(); } catch (IOException e) { }
		            	if (conn != null) conn.disconnect();
		            }
			}
    	
    };
    /**
     * Runs on the worker thread. It deletes the partial file right away, then posts the toast and
     * stopSelf to the main thread through mHandler.
     */
    private void onDownloadFailed() {
    	if (saveFileName != null) new File(saveFileName).delete();
    	mHandler.post(new Runnable() {
    		@Override
    		public void run() {
    			ToastHelper.showToastShort(DownService.this, getString(R.string.version_update_fail_title));
    			stopSelf();
    		}
    	});
    }
	private String froce;
    /**
     * Creates the UpdateDialogView once on the application context, and later calls only update
     * its progress. Cancelling sets isStop, stops the service and ends the process.
     */
    private void showDialog(int progress){
    	if (updateDialogView==null) {
			updateDialogView=new UpdateDialogView(getApplicationContext(), new UpdateDialogView.OnCancelInterface() {
				
				@Override
				public void onCancel() {
					isStop=true;
					stopSelf();  
					System.exit(0);  
				}
			});
			updateDialogView.show();
		}
    	updateDialogView.updatePlan(progress);
    }
    
    /**
     * Registers NotificationReceiver for BROADCAST_ACTION_NAME. Any exception is printed and
     * swallowed, so startup continues without progress updates.
     */
    private void registerReceiver(){
    	try{
	    	receiver = new NotificationReceiver();
	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(BROADCAST_ACTION_NAME);
	    	registerReceiver(receiver, filter);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Exceptions, such as those from a receiver that was never registered, are printed rather than
     * thrown from onDestroy.
     */
    private void unregisterReceiver(){
    	try{
   		 	unregisterReceiver(receiver);
    	}catch(Exception e){    		
    		e.printStackTrace();
    	}
    }
    
    /**
     * Declared as an inner class so it can read the service's progress field and call
     * showNotication. Errors while building the notification are caught and printed.
     */
    public class NotificationReceiver extends BroadcastReceiver {
		private static final String TAG = "XRReceiver";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				showNotication(progress);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
