package com.seltatro.pufa.app;

import com.seltatro.pufa.utils.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The application. Keeps a small object cache in the app's files directory, one file per key,
 * so lists loaded from the server can be shown again when there is no network.
 */
public class AppContext extends App {

	/**
	 * 保存对象
	 * 
	 * @param ser
	 * @param file
	 * @return true when the object was written
	 */
	public boolean saveObject(Serializable ser, String file) {
		// Opening with MODE_PRIVATE replaces any earlier file under this key, so each key holds
		// only the last object saved.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing the object stream also closes the file stream under it, so the file
				// stream is closed by itself only when the object stream was never made.
				if (oos != null) {
					oos.close();
				} else if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取对象
	 * 
	 * @param file
	 * @return the object saved under this key, or null when there is none or it cannot be read
	 */
	public Serializable readObject(String file) {
		File data = getFileStreamPath(file);
		if (!data.exists()) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败，删除缓存文件
			data.delete();
			return null;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
