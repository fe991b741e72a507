/*
 * Holds the app's folder paths under external storage, and creates or empties those folders. The
 * static paths nest as base, base/Temp and base/Temp/Cache. checkeDirs creates them parent first.
 * delFolder empties a folder through delAllFile and then deletes the folder itself.
 */
package com.share.idianhuibusiness.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	public static String basePath=Environment.getExternalStorageDirectory().getPath()+"/IDianHuiB/";
	public static String tempPath=basePath+"Temp/";
	public static String cachePath = tempPath + "Cache/";
	public static File baseDir = new File(basePath);
	public static File tempDir=new File(tempPath);
	public static File cacheDir = new File(cachePath);
	
	

	public static void checkeDirs() {
		List<File> listDirs=new ArrayList<File>();
		listDirs.add(baseDir);
		listDirs.add(tempDir);
		listDirs.add(cacheDir);
		
		for (File dir:listDirs)
		{
			if (!dir.exists()) {
				// mkdir creates only one level, so the list must run from parent to child for each
				// mkdir to find its parent already made.
				dir.mkdir();
			}
		}
	}

	public static void checkCachePath() {
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
	}

	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath);
			File myFilePath = new File(folderPath);
			myFilePath.delete();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// A subfolder is emptied first and then deleted, because File.delete removes only
				// an empty directory. The returned flag becomes true only when a subdirectory was
				// met.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
}
