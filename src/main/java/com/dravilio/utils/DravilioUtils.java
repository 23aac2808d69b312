/*
 * Copies a classpath resource, looked up relative to JNICall's class, into a file and returns that
 * file's path. One variant writes to a fresh randomly named temp file. The other writes to a fixed
 * name in java.io.tmpdir and skips the write when an identical file is already there. Both
 * variants print the stack trace of any failure and rethrow it. A third method deletes a
 * fixed-name file from the temp directory.
 */
package com.dravilio.utils;

import com.dravilio.sn.JNICall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class DravilioUtils {
	/**
	 * 从本地资源解压文件并保存到临时文件,命名为prefix前缀
	 * @param resname 资源名
	 * @param prefix 自定义文件前缀
	 * @param postfix 文件后缀,如.dll,.txt等等
	 * @return 返回创建好的文件路径
	 * @throws Exception 所有错误将抛给上层
	 */
	public static String extractResourceToTempFile(String resname, String prefix, String postfix) throws Exception {
		InputStream is = null;
		FileOutputStream fos = null;
		String tmpfile = null;
		int len;
		try {
			byte[] buf = new byte[1024];
			is = JNICall.class.getResourceAsStream(resname);
			// createTempFile inserts generated characters between prefix and postfix, so each call
			// yields a new file.
			File f = File.createTempFile(prefix, postfix);
			fos = new FileOutputStream(f);
			// If the resource is missing, is is null and this read throws, which the catch prints
			// and rethrows.
			while ((len = is.read(buf)) != -1) {
			    fos.write(buf, 0, len);
			}
			// Closing and nulling here leaves the finally block to close streams only on the
			// failure path.
			fos.close();
			fos = null;
			is.close();
			is = null;
			f.deleteOnExit();
			tmpfile = f.toString();
			System.out.println("Extract res "+resname+" to file:"+tmpfile);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if ( null != fos ) {
					fos.close();
				}
				if ( null != is ) {
					is.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return tmpfile;
	}
	/**
	 * 从本地资源解压文件并保存到临时目录下的指定文件名,
	 * 若文件已存在且内容相同则不再写入
	 * @param resname 资源名
	 * @param absoluteName 临时目录下的文件名
	 * @return 返回创建好的文件路径
	 * @throws Exception 所有错误将抛给上层
	 */
	public static String extractResourceToFile(String resname, String absoluteName) throws Exception {
		InputStream is = null;
		FileOutputStream fos = null;
		String tmpfile = null;
		try {
			String dir = System.getProperty("java.io.tmpdir");
			tmpfile = dir + File.separator + absoluteName;
			is = JNICall.class.getResourceAsStream(resname);
			File f= new File(tmpfile);
			byte[] data = is.readAllBytes();
			System.out.println("is ava:"+data.length+" ,fsize:"+f.length());
			// Lengths are compared first, so the existing file is read only when the sizes match.
			if ( f.exists() && data.length == f.length() && Arrays.equals(data, Files.readAllBytes(f.toPath())) )  {
				System.out.println("File:"+tmpfile+" exist, ignore .");
				// This early return does not register deleteOnExit, so a matching file from an
				// earlier run is left in place.
				return tmpfile;
			}
			// false truncates any existing file with different content.
			fos = new FileOutputStream(f,false);
			fos.write(data);
			fos.close();
			fos = null;
			is.close();
			is = null;
			f.deleteOnExit();
			System.out.println("Extract res "+resname+" to file:"+tmpfile);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if ( null != fos ) {
					fos.close();
				}
				if ( null != is ) {
					is.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return tmpfile;
	}
	
	public static boolean deleteFileInTemp(final String filename){
		File f = null;
		String dir = System.getProperty("java.io.tmpdir");
		String tmpfile = dir + File.separator + filename;
		f = new File(tmpfile);
		// delete reports a missing or undeletable file by returning false rather than throwing.
		boolean ok = f.delete();
		System.out.println("Delete file:"+tmpfile+", ret:"+ok);
		return ok;
	}
}
