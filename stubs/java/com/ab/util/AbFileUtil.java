// A small replacement of AndBase's AbFileUtil, written for this project.
package com.ab.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

public class AbFileUtil {

	/**
	 * The app's image folder on external storage (created if missing), or "" when external
	 * storage is not mounted.
	 */
	public static String getImageDownloadDir(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + File.separator + "image");
		dir.mkdirs();
		return dir.getPath();
	}
}
