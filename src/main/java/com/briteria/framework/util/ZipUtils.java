/*
 * Extracts a zip archive into a directory, and writes a zip beside a single file or beside a whole
 * file tree. unzip reads entries sequentially and skips any entry whose canonical path falls
 * outside the destination. zipFile writes one entry named after the source file. zipFileTree
 * recurses through addToZip and names each entry by its path after removing a prefix. Both writers
 * route output through an Adler32 CheckedOutputStream beneath the buffered zip stream.
 */
package com.briteria.framework.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件（夹）压缩解压
 * 
 *
 */
public class ZipUtils {

	/**
	 * 解压压缩包
	 * 
	 * @param srcZip
	 *            zip文件路径
	 * @param destDir
	 *            解压后文件目录
	 * @throws IOException
	 */
	public static void unzip(String srcZip, String destDir) throws IOException {
		File zipFile = new File(srcZip);
		// A missing archive returns quietly without throwing.
		if (!zipFile.exists()) {
			return;
		}
		
		// Ensures a trailing slash so that entry names join as child paths.
		if (!destDir.endsWith("/")) {
			destDir = destDir + "/";
		}
		
		File destDirFile = new File(destDir);
		if (!destDirFile.exists()) {
			destDirFile.mkdirs();
		}
		// 用于检查条目是否位于解压目录之内
		String destCanonical = destDirFile.getCanonicalPath() + File.separator;

		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					String unzipDir = destDir + ze.getName() + "/";
					File unzipDirFile = new File(unzipDir);
					// An entry such as "../x" resolves outside destCanonical and is skipped. The
					// separator appended to destCanonical stops a sibling such as "dest2" from
					// matching the prefix "dest".
					if (!unzipDirFile.getCanonicalPath().startsWith(destCanonical)) {
						continue;
					}
					unzipDirFile.mkdirs();
				} else {
					File unzipFile = new File(destDir + ze.getName());
					if (!unzipFile.getCanonicalPath().startsWith(destCanonical)) {
						continue;
					}
					// Creates the parent directories, since a file entry can arrive without a
					// preceding directory entry.
					if (!unzipFile.getParentFile().exists()) {
						unzipFile.getParentFile().mkdirs();
					}

					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(unzipFile);
						byte[] buffer = new byte[1024];
						int readLen = 0;
						// Here -1 marks the end of the current entry only; the next getNextEntry
						// call moves on.
						while ((readLen = zis.read(buffer, 0, 1024)) != -1) {
							fos.write(buffer, 0, readLen);
						}
					} finally {
						// Closes only this entry's file and ignores close errors; zis stays open
						// for the following entries.
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception ex) {
							}
						}
					}
				}

			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 压缩一个文件
	 * 
	 * @param srcFile
	 *            要压缩的文件
	 * @return
	 */
	public static boolean zipFile(File srcFile) {
		// ZIP的名字与原文件相同，只是扩展名改为zip
		FileOutputStream f = null;
		ZipOutputStream zos = null;
		InputStream in = null;
		try {
			String fileName = srcFile.getName();
			String baseName = "";
			// Cuts the name at the first dot, so "report.tar.gz" yields "report.zip" in the same
			// parent directory and "photo" yields "photo.zip".
			if (fileName.indexOf(".") != -1) {
				baseName = fileName
						.substring(0, fileName.indexOf("."));
			} else {
				baseName = fileName;
			}

			f = new FileOutputStream(srcFile.getParent()
					+ "/" + baseName + ".zip");
			CheckedOutputStream csum = new CheckedOutputStream(f, new Adler32());
			zos = new ZipOutputStream(
					new BufferedOutputStream(csum));
			in = new FileInputStream(srcFile);

			// 开始写入新的ZIP文件并添加一个文件条目
			zos.putNextEntry(new ZipEntry(srcFile.getName()));
			int c;
			byte[] buf = new byte[1024];
			while ((c = in.read(buf, 0, 1024)) != -1) {
				zos.write(buf, 0, c);
			}
			zos.closeEntry();

			// Closed here on success; the finally block closes everything again and swallows close
			// errors.
			in.close();
			zos.close();

		} catch (Exception e) {
			// Any exception, including a missing source, reports false instead of throwing.
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException ex) {
				}
			}
			if (f != null) {
				try {
					f.close();
				} catch (IOException ex) {
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * @param srcFile
	 *            压缩的文件或目录
	 * @throws IOException
	 */
	public static void zipFileTree(File srcFile) throws IOException {
		// ZIP的名字与原文件（夹）相同，扩展名为zip
		FileOutputStream f = new FileOutputStream(srcFile.getParent()
				+ "/" + srcFile.getName() + ".zip");
		CheckedOutputStream csum = new CheckedOutputStream(f, new Adler32());
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
				csum));
		// 开始写入新的ZIP文件
		try {
			// A directory uses its own path as the prefix, so its contents become top-level
			// entries. A file uses its parent's path, so its entry is just its name.
			addToZip(srcFile, zos, srcFile.isDirectory() ? srcFile
					.getAbsolutePath() : srcFile.getAbsoluteFile().getParent());
			zos.close();
		} finally {
			try {
				zos.close();
			} catch (IOException ex) {
			}
			// Closed after zos so the zip stream can flush its trailing data first.
			f.close();
		}
	}

	/**
	 * 
	 * @param file
	 * @param zos
	 * @param prefix
	 *            从条目路径中去掉的前缀
	 * @throws IOException
	 */
	private static void addToZip(File file, ZipOutputStream zos, String prefix)
			throws IOException {
		if (!file.isDirectory()) {
			ZipEntry zipEntry = null;

			// 开始写入一个压缩条目
			InputStream in = new FileInputStream(file);
			try {
			// 去掉前缀后的相对路径为压缩条目
			String rpath = file.getAbsolutePath().replace(prefix, "");
			zipEntry = new ZipEntry((rpath.startsWith("\\") || rpath
					.startsWith("/")) ? rpath.substring(1) : rpath);
			zipEntry.setSize(file.length());
			zipEntry.setTime(file.lastModified());
			zos.putNextEntry(zipEntry);

			int c;
			byte[] buf = new byte[1024];
			while ((c = in.read(buf, 0, 1024)) != -1) {
				zos.write(buf, 0, c);
			}

			zos.closeEntry();
			} finally {
				in.close();
			}
		} else { // 文件夹
			// Only files produce entries, so an empty directory adds nothing to the archive.
			File[] files = file.listFiles();
			for (int k = 0; k < files.length; k++) {
				addToZip(files[k], zos, prefix);
			}
		}
	}
}
