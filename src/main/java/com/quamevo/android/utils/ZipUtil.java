/*
 * Writes every entry of a zip archive under an output directory, keeping each entry's relative
 * path.
 */
package com.quamevo.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * 把zip包中的所有文件解压到指定目录
	 * @param zipPath zip包路径
	 * @param outputDir 解压目录
	 * @param deleteZip 解压完成后是否删除zip包
	 * @return 解压完成返回 true
	 */
	public static boolean unZip(String zipPath, String outputDir, boolean deleteZip) throws IOException {
		ZipFile zipFile = new ZipFile(zipPath);
		try {
			byte[] buffer = new byte[8192];
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File target = new File(outputDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Archives may list files without separate directory entries, so each file's
				// parent folders are created first.
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					for (int len; (len = in.read(buffer)) != -1;) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Both streams are closed per entry even when a write fails, and the one
					// buffer is reused for all entries.
					out.close();
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
		// Any IOException leaves the method before this point, so the archive is deleted only
		// after every entry was written. true is the only possible return value; failure always
		// arrives as an exception.
		if (deleteZip) {
			new File(zipPath).delete();
		}
		return true;
	}
}
