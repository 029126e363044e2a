/*
 * Turns integer codes posted by the update flow into UI work on the looper of the thread that
 * built it. Codes 0, 1, 4 and 5 show short toasts, 3 opens the package installer, 6 shows a
 * blocking low-storage dialog and 7 shows an md5 mismatch dialog. What msg.obj holds depends on
 * the code, so each sender must attach the object type its case casts to. Codes not listed, such
 * as 2, are ignored.
 */
package com.cyledor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

public class VersionHandler extends Handler{
	
	/**
	 * Supplies the context for every toast, both dialogs and the installer activity start.
	 */
	private Context mContext ;
	
	public VersionHandler(Context context){
		super();
		mContext = context ;
	}
	
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case 0: Toast.makeText(mContext, "\u6ca1\u6709\u63d2\u5165sd\u5361", Toast.LENGTH_SHORT).show();
		 	    break ;
		case 1:Toast.makeText(mContext,"\u7f51\u7edc\u8fde\u63a5\u9519\u8bef", Toast.LENGTH_SHORT).show();
		   	   break;
		// msg.obj must be the local apk path; the process exits right after the installer intent
		// is sent.
		case 3:String apkPath= (String) msg.obj;
			Uri uri = Uri.fromFile(new File(apkPath));
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
			mContext.startActivity(intent);
			System.exit(0);
			break;
		case 4:Toast.makeText(mContext, "md5\u9519\u8bef", Toast.LENGTH_SHORT).show();
			break;
		// msg.obj may be any object; appending an empty string turns it into text, so a null obj
		// shows as "null".
		case 5:Toast.makeText(mContext, msg.obj+"", Toast.LENGTH_SHORT).show();
			break;
		// msg.obj is the forced-update flag: with "1" the dialog can only be left by exiting the
		// process, otherwise OK just closes it.
		case  6:final String isNecessary = (String) msg.obj ;
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("\u7a7a\u95f4\u4e0d\u8db3");
				alert.setMessage("sd\u5361\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u4e0b\u7a7a\u95f4");
				alert.setCancelable(false);
				alert.setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean consumed = true;
						if(isNecessary.equals("1")){ // 強制更新：任意按键都退出
							if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								System.exit(0);
							} else {
								System.exit(0);
								consumed = false;
							}
						}
						return consumed;
					}
					
				});
				
				alert.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {// 添加确定按钮
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								if(isNecessary.equals("1")){ // 強制更新
								     System.exit(0);
								}
							}
						});
				
				alert.show();
				
				break;
		// msg.obj is the map built in VersionTask.mProHandler, with the expected md5 under "old"
		// and the computed one under "new"; its "necessary" entry is not read here.
		case  7:final Map<String,String> map = (Map<String,String>) msg.obj ;
				AlertDialog.Builder md5Alert = new AlertDialog.Builder(mContext);
				md5Alert.setTitle("md5");
				md5Alert.setMessage("\u540e\u53f0\u914d\u7f6e\u7684\u5305\u7684md5\u662f:"+map.get("old")+"\n\u6587\u4ef6\u7684md5\u662f\uff1a"+map.get("new"));
				md5Alert.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {// 添加确定按钮
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				
				md5Alert.show();
				
				break;
		}
	}

}
