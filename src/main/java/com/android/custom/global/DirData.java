package com.android.custom.global;

import android.content.Context;
import android.os.Environment;

import com.android.custom.util.FileUtil;

import java.io.File;

/**
 * 工作目录：有外部存储时用应用的外部文件目录，否则用内部文件目录。
 * The chosen root is published as FileUtil.CURRENT_PATH and FileUtil.LOCAL_PATH, which every file
 * path of the app is built on.
 */
public class DirData {

	private File workDir;

	public DirData(Context context) {
		initWorkDir(context);
	}

	/**
	 * Run at startup and again on every storage mount or removal, so the paths always point at
	 * storage that is present now.
	 */
	public void initWorkDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir gives null when the storage can't be used after all.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		workDir = dir;
		FileUtil.CURRENT_PATH = dir.getAbsolutePath();
		FileUtil.LOCAL_PATH = dir.getAbsolutePath();
	}

	/**
	 * Returns the sub folder of the work directory, created if missing, e.g. getDir("update_apk/").
	 */
	public File getDir(String subDir) {
		File dir = new File(workDir, subDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
