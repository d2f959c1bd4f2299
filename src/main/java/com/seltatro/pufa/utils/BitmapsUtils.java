/*
 * Builds xUtils BitmapUtils loaders set for RGB_565 decoding with a one-day disk and memory cache,
 * either as a fresh loader from newInstance or wrapped in this class, and saves bitmaps as JPEG
 * files.
 */
package com.seltatro.pufa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapsUtils {
	private Context context;
	private BitmapUtils bitmap;
	/**
	 * 60 * 60 * 24 * 1000 = 86,400,000 milliseconds, which is one day.
	 */
	private static final int CACHE_TIME = 60 * 60 * 24 * 1000;

	public static BitmapUtils newInstance(Context context) {
		BitmapUtils bitmap = new BitmapUtils(context);
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmap.configDefaultCacheExpiry(CACHE_TIME);// 设置图片缓存时间
		bitmap.configDiskCacheEnabled(true);// 设置硬盘缓存可用
		bitmap.configMemoryCacheEnabled(true);// 设置内存缓存可用
		return bitmap;
	}

	public BitmapsUtils(Context context) {
		this.context = context;
		bitmap = new BitmapUtils(context);
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmap.configDefaultCacheExpiry(CACHE_TIME);// 设置图片缓存时间
		bitmap.configDiskCacheEnabled(true);// 设置硬盘缓存可用
		bitmap.configMemoryCacheEnabled(true);// 设置内存缓存可用
	}

	/**
	 * Caps the decoded bitmap size at the screen size of the constructor's context, for the
	 * wrapped loader only.
	 */
	public void setSizeByScree() {
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));
	}

	public BitmapUtils getBitmap() {
		return bitmap;
	}
	/**
	 * 保存图片
	 * @param image
	 * @param name
	 * @return
	 * @throws Exception
	 */
	 public static String saveImg(Bitmap image,String name) throws Exception {  
		// Writes under kanqijiang/upload/ on external storage; a file with the same name is
		// deleted first and missing folders are created.
		String path = Environment.getExternalStorageDirectory().getPath()+File.separator+"kanqijiang/upload/";
			 File mediaFile = new File(path+ File.separator +
						 name + ".jpg");  
		        if (mediaFile.exists()) {  
		            mediaFile.delete();  
		        }  
		        if(!new File(path).exists()){
		        	new File(path).mkdirs();
		        } 
		        mediaFile.createNewFile();  
		        FileOutputStream fos = new FileOutputStream(mediaFile);  
		        try {
		        	// The stream is closed in finally even if compress throws, and the exception
		        	// then reaches the caller.
		        	image.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
		        	fos.flush();  
		        } finally {
		        	fos.close();  
		        }
		        // The bitmap is recycled after a successful write, so the caller must not draw it
		        // again.
		        image.recycle();  
		        System.gc();  
		        return mediaFile.getPath();  
		    }  
}
