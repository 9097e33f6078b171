/*
 * Static file helpers that report failure by returning false rather than throwing. copyFile
 * creates the target's parent folders, opens both streams and hands them to copy, which moves the
 * bytes. Nested finally blocks close the output before the input, and any exception is logged
 * through J.e.
 */
package com.solratia.p2pm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 创建目录（含上级目录）
	 */
	public static boolean createFolder(String path) {
		File dir = new File(path);
		// isDirectory is checked first because mkdirs returns false when nothing new was created.
		// An existing folder therefore counts as success, while a plain file already at the path
		// gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 确保目录存在
	 */
	public static boolean ensurePath(String path) {
		return createFolder(path);
	}

	public static boolean isFileExist(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/**
	 * 复制文件，目标目录不存在时创建
	 */
	public static boolean copyFile(String src, String dst) {
		File target = new File(dst);
		// getParentFile is null for a bare name such as "a.txt". The result of mkdirs is ignored;
		// if the folders cannot be made, FileOutputStream throws and the method returns false.
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			J.e("复制文件失败:" + src + " -> " + dst + " " + e.getMessage());
			return false;
		}
	}

	/**
	 * 流复制，调用方关闭两个流
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
