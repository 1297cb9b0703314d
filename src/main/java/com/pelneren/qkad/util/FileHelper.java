/*
 * Singleton of file utilities built on java.io. Whole-file writes delete the target and then
 * append, and appends create missing parent directories and the file first. Reads, copies and
 * moves report failure by returning false or null after logging the IOException. Streams are
 * copied in 16 KB chunks; caller-supplied input streams are read to the end but not closed.
 */
package com.pelneren.qkad.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
	public static FileHelper getInstanse(){
		if (mInstance == null) {
			mInstance = new FileHelper();
		}
		return mInstance;
	}
	
	public boolean isExists(String name){
		return new File(name).exists();
	}
	
	public boolean mkdirs(String dir){
		File f = new File(dir);
		// An existing path counts as success even if it is a plain file rather than a directory.
		if (f.exists()) {
			return true;
		}
		return f.mkdirs();
	}
	
	public boolean writeBytes(String filename,byte[] data){
		boolean res = false;
		try{
			// Null data writes nothing and returns false, leaving any existing file untouched.
			if (data != null) {
				InputStream is = new ByteArrayInputStream(data);
				res = writeStream(filename, is);
				is.close();
			}
		}catch(IOException e){
			Trace.printStackTrace(e);
		}
		return res;
	}
	
	public boolean writeStream(String filename,InputStream stream){
		boolean res = false;
		if (filename == null) {
			return res;
		}
		File f = new File(filename);
    	// The old file is removed first so appendStream, which opens in append mode, starts from
    	// empty; if the delete fails, the new bytes follow the old ones.
    	if(f.exists()){
    		f.delete();
    	}
    	res = appendStream(filename, stream);
		return res;
	}
	
	public boolean writeText(String fileName,String cnt){
		boolean result = false;
		if (fileName == null) {
			return result;
		}
		File f = new File(fileName);
    	if(f.exists()){
    		f.delete();
    	}
    	result = appendText(fileName, cnt);
    	return result;
	}

	public boolean appendStream(String filename,InputStream stream){
		boolean isSuc = false;
    	if(filename != null){
    		OutputStream fos = null;
    		try{
    			File f = new File(filename);
    			if(!f.exists()){
    				// createNewFile needs the parent directory; mkdirs' result is ignored, and a
    				// failure surfaces as an IOException from createNewFile.
    				f.getParentFile().mkdirs();
    				f.createNewFile();
    			}

    			fos = new BufferedOutputStream(new FileOutputStream(f, true));
    			byte[] data = new byte[READ_LEN];
    			int len = 0;
    			// read returns -1 at end of stream; for example, a 40 KB stream is typically
    			// written as 16 KB, 16 KB and 8 KB chunks.
    			while((len = stream.read(data)) != -1){
    				fos.write(data, 0, len);
    			}
    			fos.flush();
    			isSuc = true;
    		}catch(IOException e){
    			Trace.printStackTrace(e);
    		}finally{
    			if(fos != null){
    				try {
    					fos.close();
    				} catch (IOException ignore) {
    				}
    			}
    		}
    	}

    	return isSuc;
	}
	
	public boolean appendText(String fileName,String cnt){
		boolean isSuc = false;
    	if(fileName != null){
    		FileWriter fw = null;
    		try{
    			File f = new File(fileName);
    			if(!f.exists()){
    				f.getParentFile().mkdirs();
    				f.createNewFile();
    			}

    			fw = new FileWriter(f, true);
    			fw.append(cnt);
    			fw.flush();
    			isSuc = true;
    		}catch(IOException e){
    			Trace.printStackTrace(e);
    		}finally{
    			if(fw != null){
    				try {
    					fw.close();
    				} catch (IOException ignore) {
    				}
    			}
    		}
    	}

    	return isSuc;
	}
	public byte[] readStreamToBytes(InputStream is){
		byte[] data = null;
		ByteArrayOutputStream baos = null;
		try{
			byte[] buf = new byte[1024];
			int len = 0;
			baos = new ByteArrayOutputStream();
			// Returns null if a read fails, and an empty array for an empty stream.
			while ((len = is.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, len);
			}
			data = baos.toByteArray();
		}catch(IOException e){
			Trace.printStackTrace(e);
		}finally{
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e2) {
				}
			}
		}
		return data;
	}
	
	public byte[] readFileToBytes(String filePath){
		byte[] res = null;
		FileInputStream fis = null;

		// Returns null when the path does not exist; a null path throws from the File constructor.
		if(new File(filePath).exists()){
			try {
				fis = new FileInputStream(new File(filePath));
				res = readStreamToBytes(fis);
			} catch (FileNotFoundException e) {
				Trace.printStackTrace(e);
			} finally{
				if(fis != null){
					try{
						fis.close();
					}catch(Exception e){
					}
				}
			}
		}

		return res;
	}
	
	/**
	 * 删除文件
	 */
	public boolean deleteFile(String filePath) {
		if ( filePath != null ) {
			File f = new File(filePath);
			// Directories are never deleted here and give false.
			if ( f.exists() && f.isFile() ) {
				return f.delete();
			}
		}
		return false;
	}
	
	/**
	 * 移动文件
	 */
	public boolean moveFile(String fromFile, String toFile) {
		boolean moved = false;
		if ( fromFile != null && toFile != null) {
			// Copy before delete, so the source is removed only after a complete copy; a failed
			// delete still reports the move as done.
			moved = copyFile(fromFile, toFile);
			if ( moved ) {
				deleteFile(fromFile);
			}
		}
		return moved;
	}
	
	/**
	 * 复制文件
	 */
	public boolean copyFile(String fromFile, String toFile) {
		boolean copied = false;
		if (fromFile != null && toFile != null) {
			InputStream is = null;
			OutputStream os = null;

			try {
				File from = new File(fromFile);
				if (from.exists()) {
					File to = new File(toFile);
					if (!to.exists()) {
						to.getParentFile().mkdirs();
						to.createNewFile();
					}
					is = new FileInputStream(from);
					// Opened without append, so an existing target is truncated and overwritten.
					os = new FileOutputStream(to);

					byte[] data = new byte[READ_LEN];

					int len = 0;
					while ((len = is.read(data)) != -1) {
						os.write(data, 0, len);
					}
					copied = true;
				}
			} catch (IOException e) {
				Trace.printStackTrace(e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}

					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return copied;
	}
	
	public static void deleteDir(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			// Children go first because File.delete cannot remove a non-empty directory.
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					deleteDir(file); // 递规的方式删除文件夹
				}
			}
			dir.delete();// 删除目录本身
		}
	}
	
	/**
	 * Buffer size for appendStream and copyFile; readStreamToBytes uses its own 1 KB buffer.
	 */
	static int READ_LEN = 16 * 1024;
	static FileHelper mInstance;
	private FileHelper(){
		
	}
}
