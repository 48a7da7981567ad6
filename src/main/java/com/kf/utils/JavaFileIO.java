/*
 * Deletes a directory's contents recursively.
 */
package com.kf.utils;

import java.io.File;

public class JavaFileIO {

	/** 删除目录下的所有文件，保留目录本身 */
	public static void deleteDirectoryInnerFiles(String path) {
		File[] files = new File(path).listFiles();
		// The path is not a directory or cannot be read: nothing to do.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Emptying the subdirectory first lets its own delete succeed.
				deleteDirectoryInnerFiles(file.getPath());
			}
			file.delete();
		}
	}
}
