/*
 * Reads a manifest meta-data switch for version checking and hands a downloaded APK to the system
 * installer.
 */
package com.galraVio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class VersionCheck {
	
	public static boolean isOpen(Context context){		
		boolean isOpen = false;
		try {
			ApplicationInfo appInfo= context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// getInt returns 0 for a missing key, so an absent switch reads as off.
			String open = String.valueOf(appInfo.metaData.getInt("VersionCheck_Open"));
			isOpen = "1".equals(open);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return isOpen;
	}	


	public static void installNewApk(Context content ,String targetPath){

		Log.i("VersionCheck", targetPath);	
		
	    Intent intent = new Intent(Intent.ACTION_VIEW);  
        // The package-archive MIME type lets the system route this view intent to the installer.
        intent.setDataAndType(Uri.parse(targetPath),"application/vnd.android.package-archive");        
        // Required because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        content.startActivity(intent);
	} 
	
}
