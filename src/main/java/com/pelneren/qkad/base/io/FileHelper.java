/*
 * Static helpers that read, write, copy, move, rename and delete files and folders by path string,
 * using java.io streams with 1024-byte buffers. The replacing writes first delete the target and
 * then hand off to the matching append method, which creates missing parent folders and the file.
 * Most methods catch IOException, report it through Trace.printStackTrace, and return false or
 * null instead of throwing. Folder creation climbs the path with ConvFileFormat and
 * GetDirectoryName. Folder deletion recurses between deleteAllFile and deleteFolder.
 */
package com.pelneren.qkad.base.io;

import com.pelneren.qkad.util.Trace;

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
import java.io.UnsupportedEncodingException;

/**
 * 文件帮助类
 */
public class FileHelper {
    /**文件系统中路径分隔符*/
    public static final String PATH_SYMBOL = "/";
    
    /**
     * Chunk size in bytes for every copy loop in this class.
     */
    private static final int READ_LEN = 1024;
    
    /**
     * 写入字节数组到指定文件
     * @param path 文件全路径
     * @param data 待写入的数据
     * @return 成功返回true,失败返回false
     */
    public static boolean writeBytes(String path, byte[] data) {
        // Null data gives false without touching the file. Otherwise the in-memory stream goes to
        // writeStream, so the file's old content is replaced.
        boolean ret = false;
        if (data != null) {
            try {
                InputStream in = new ByteArrayInputStream(data);
                ret = writeStream(path, in);
                in.close();
            } catch (IOException e) {
            	Trace.printStackTrace(e);
            }
        }
        return ret;
    }
    
    /**
     * 写入输入流到指定文件
     * @param path 文件全路径
     * @param in 待写入的数据
     * @return 成功返回true,失败返回false
     */
    public static boolean writeStream(String path, InputStream in) {
        if (path == null) {
            return false;
        }
        
        // Deleting first turns the append below into an overwrite.
        File file = new File(path);
        if (file.exists()) {
        	file.delete();
        }

        return appendStream(path, in);
    }
    
    /**
     * 写入文本到指定文件
     * @param path 文件全路径
     * @param txt 待写入的数据
     * @return 成功返回true,失败返回false
     */
    public static boolean writeText(String path, String txt) {
        if (path == null) {
            return false;
        }

        // Same delete-then-append pattern as writeStream, so the text replaces any old content.
        File file = new File(path);
        if (file.exists()) {
        	file.delete();
        }
        return appendText(path, txt);
    }
    
    /**
     * 追加字节流到指定文件
     * 
     * @param path
     * @param in
     */
    public static boolean appendStream(String path, InputStream in) {
        // The stream is read to its end but not closed here, so the caller still owns it.
        if (path == null || in == null) {
            return false;
        }
        BufferedOutputStream out = null;
        try {
            File file = new File(path);
            // Missing parent folders and the file are created first. FileOutputStream with
            // append=true then writes after any existing bytes.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            
            out = new BufferedOutputStream(new FileOutputStream(file, true));
            byte[] data = new byte[READ_LEN];
            int len = -1;
            // read returns how many bytes it actually filled, and only data[0..len) is written.
            // For example, a 2500-byte stream is written as 1024, 1024 and 452 bytes.
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
            out.flush();
            // Returning inside try still runs the finally block, so out is closed on both success
            // and failure.
            return true;
        } catch (IOException e) {
            Trace.printStackTrace(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }
    
    /**
     * 追加文本
     * 
     * @param path
     * @param txt
     */
    public static boolean appendText(String path, String txt) {
        if (path == null) {
            return false;
        }

        FileWriter fw = null;
        boolean bRet = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Append mode keeps the existing text. FileWriter uses the platform default charset,
            // and Writer.append(null) writes the four characters "null".
            fw = new FileWriter(file, true);
            fw.append(txt);
            fw.flush();
            bRet = true;
        } catch (IOException e) {
            Trace.printStackTrace(e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
        return bRet;
    }
    
    /**
     * 从文件中读取数据，以字符串方式返回
     * @param path 文件全路径
     * @param code 文件编码类型
     * @return 返回按指定编码解码的字符串
     */
    public static String readFileToStr(String path, String code) {
        // Gives null when the file is missing, cannot be read, or code names a charset the
        // platform does not support.
        byte[] dates = readFileToBytes(path);
        String str = null;
    	if (dates != null) {
    		try {
				str = new String(dates, code);
			} catch (UnsupportedEncodingException e) {
				Trace.printStackTrace(e);
			}
    	}
    	return str;
    }
    /**
     * 从流中读取数据，以字符串方式返回
     * @param in 输入流
     * @param code 编码类型
     * @return 返回按指定编码解码的字符串
     */
    public static String readStreamToStr(InputStream in, String code) {
    	// The caller's stream stays open. Null comes back if reading fails.
    	byte[] dates = readStreamToBytes(in);
    	String str = null;
    	if (dates != null) {
    		try {
				str = new String(dates, code);
			} catch (UnsupportedEncodingException e) {
				Trace.printStackTrace(e);
			}
    	}
    	return str;
    }
    /**
     * 从流中读取数据
     * 
     * @param in 打开的输入流，读取后不会关闭
     */
    public static byte[] readStreamToBytes(InputStream in) {
    	ByteArrayOutputStream out = null;
    	byte[] data = null;
    	try {
			byte[] buffer = new byte[READ_LEN];
			out = new ByteArrayOutputStream();
			int len = -1;
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer,0,len);
			}
			// data is set only after the loop finishes, so bytes read before an IOException are
			// dropped and null is returned.
			data = out.toByteArray();
		} catch (IOException e) {
			Trace.printStackTrace(e);
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
        return data;
    }
    /**
     * 直接从文件中读取二进制数据
     * 
     * @param path 文件全路径
     */
    public static byte[] readFileToBytes(String path) {
        byte[] ret = null;
        // A missing path returns null without an exception. Unlike readStreamToBytes, this method
        // closes the stream it opens, in finally.
        if (new File(path).exists()) {
        	FileInputStream in = null;
            try {
                in = new FileInputStream(new File(path));
                ret = readStreamToBytes(in);
            } catch (FileNotFoundException e) {
                Trace.printStackTrace(e);
            } finally {
            	if (null != in) {
            		try {
            			in.close();
	                } catch (Exception e) {
	                }
            	}
            }
        }
        return ret;
    }
    
    /**
     * 删除文件
     * 
     * @param strPath
     */
    public static boolean deleteFile(String strPath) {
        boolean isSuccess = false;
        if (strPath != null) {
            File file = new File(strPath);
            // Only regular files are deleted. A directory or a missing path gives false.
            if (file.exists() && file.isFile()) {
                isSuccess = file.delete();
            }
        }
        return isSuccess;
    }
    
    /***
     * 移动文件
     * @param oldFile 文件已有路径
     * @param newPath 文件需要移动路径
     */
    public static boolean moveFile(String oldFile, String newPath) {
    	if (oldFile == null || newPath == null) {
            return false;
        }
    	// The move is a copy followed by a delete, and the source is removed only after the copy
    	// succeeds. The returned value reports the copy alone.
    	boolean slSucc = copyFile(oldFile, newPath);
    	if (slSucc) {
    		deleteFile(oldFile);
    	}
    	return slSucc;
    }
    
    /**
     * 复制文件
     * @param oldFile 文件已有路径
     * @param newPath 文件需要复制到的路径
     */
    public static boolean copyFile(String oldFile, String newPath) {
    	FileInputStream in = null;
    	FileOutputStream out = null;
    	boolean bRet = false;
    	if (oldFile == null || newPath == null) {
    		return false;
    	}
    	
    	try {
    		File oFile = new File(oldFile);
    		// A missing source gives false without creating the target.
    		if (oFile.exists()) {
    			File nFile = new File(newPath);
    			if (!nFile.exists()) {
    				nFile.getParentFile().mkdirs();
    				nFile.createNewFile();
    			}
    			in = new FileInputStream(oFile);
    			// Opening without append truncates an existing target, so the copy overwrites it.
    			out = new FileOutputStream(nFile);
    		
    			int data = -1;
    			byte[] buffer = new byte[READ_LEN];
    			while ((data = in.read(buffer)) != -1) {
    			    out.write(buffer, 0, data);
    			}
    			bRet = true;
    		}
    	} catch(IOException e) {
    		Trace.printStackTrace(e);
    	} finally {
    		try {
    			if (in != null) {
    				in.close();
    			}
    			if (out != null) {
    	    		out.close();
    	    	}
    		} catch (Exception e) {
    		}
    	}
    	return bRet;
    }
    
    /**
     * 重命名文件名/文件夹名称
     * @param oldPath 目标路径
     * @param newPath 改变后路径
     */
    public static boolean renameFile(String oldPath, String newPath) {
    	boolean bRet = false;
    	// Paths that differ only in letter case count as equal, so the method returns false
    	// without renaming.
    	if(oldPath.equalsIgnoreCase(newPath)) {
    		return bRet;
    	}
    	File  oFile = new File(oldPath);
    	 File nFile = new File(newPath);
         // An existing target is never overwritten. renameTo is tried only when newPath is free.
         if (! nFile.exists()) {
        	 bRet = oFile.renameTo(nFile);
         }
         return bRet;
    }
    
    /**创建文件夹，父目录不存在时递归创建
     * @param strFolderPath  文件夹路径
     */
    public static boolean createFolder(String strFolderPath) {
    	if (strFolderPath == null || strFolderPath.trim().equals(""))
		{
			return false;
		}
		else if (isExistFolder(strFolderPath))
		{
			return true;
		}
		else
		{
			File file = null;
			try
			{
				// Example: for "/a/b/c/", ConvFileFormat gives "/a/b/c" and GetDirectoryName gives
				// "/a/b/". The recursion then goes to "/a/" and "/", where isExistFolder stops the
				// climb. Folders are made top-down as the calls return.
				String strPrevPath = GetDirectoryName(ConvFileFormat(strFolderPath));
				// A path with no '/' has no parent prefix, so it cannot be created here.
				if (strPrevPath == null) {
					return false;
				}
				if (createFolder(strPrevPath) == false)
				{
					return false;
				}
				try
				{
					file = new File(strFolderPath);
				}
				catch (Exception e)
				{
					return false;
				}
				try
				{
					file.mkdir();
				}
				catch (Exception e)
				{
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			finally
			{
				file = null;
			}
			return true;
		}
    }
    
	// 检测路径是否存在
	public static boolean isExistFolder(String strFolderPath)
	{
		
		// Any existing path counts, whether it is a file or a folder.
		if (strFolderPath == null || strFolderPath.trim().equals(""))
		{
			return false;
		}
		else
		{
			File file = null;
				try
				{
					file = new File(strFolderPath);
					return file.exists();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}
				finally
				{
					file = null;
				}
		}
	}
	
	// 去掉路径末尾的分隔符
	public static String ConvFileFormat(String strSource)
	{
		String strTarget = strSource;
		
		if (strSource != null)
		{
			// Only one trailing separator is removed, so "a//" becomes "a/".
			if (strSource.endsWith(PATH_SYMBOL))
			{
				strTarget = strSource.substring(0, strSource.length() - 1);
			}
		}
		
		return strTarget;
	}
	
	// 取最后一个分隔符之前的父目录路径（含分隔符）
	public static String GetDirectoryName(String strPath)
	{
		String strTemp = null;
		int iTemp = 0;
		
		if (strPath != null)
		{
			// The result keeps the separator, so "/a/b" gives "/a/". There is no parent when the
			// path has no '/'.
			iTemp = strPath.lastIndexOf('/');
			if (iTemp >= 0)
			{
				strTemp = strPath.substring(0, iTemp + 1);
			}
		}
		
		return strTemp;
	}
	
	//删除文件夹里面所有的文件
	public static boolean deleteAllFile(String path)
	{
		boolean flag = false;
		File file = new File(path);
		if(!file.exists())
		{
			return flag;
		}
		// 文件删除
		if(file.isFile())
		{
			// A plain file path is simply deleted, and the result of delete is returned.
			flag = file.delete();
			return flag;
		}
		// 文件夹删除
		String temp_file;
		// Only the folder's direct entries are handled, with subfolders passed to deleteFolder.
		// The folder itself is kept.
		String[] temp_file_list = file.list();
		for(int i = 0; i < temp_file_list.length; i++)
		{
			// 取得目录下一级目录及文件集合
			if(path.endsWith(File.separator))
			{
				temp_file = new File(path + temp_file_list[i]).toString();
			} else
			{
				temp_file = new File(path + File.separator + temp_file_list[i]).toString();
			}
			file = new File(temp_file);
			// 文件删除
			if(file.isFile())
			{
				file.delete();
				continue;
			}
			// 子文件夹删除
			if(file.isDirectory())
			{
				deleteFolder(path + "/" + temp_file_list[i]);
				// flag becomes true only when a subfolder is visited. A folder holding only files
				// returns false even after those files are deleted.
				flag = true;
			}
		}
		return flag;
	}
	
	//删除文件夹
	public static boolean deleteFolder(String folderPath)
	{
		boolean flag = false;
		try 
		{
			// The contents must go first because File.delete fails on a non-empty directory.
			deleteAllFile(folderPath);
			File file = new File(folderPath.toString());
			file.delete();
			// true whenever no exception escapes, whatever file.delete returned.
			flag = true;
		}
		catch (Exception e) 
		{
			flag = false;
		}
		return flag;
	}
	/**
	 * 搜索目录下的文件
	 * @param dirPath
	 */
	public static String[] getFiles (String dirPath) {
		// isExistFolder also accepts regular files, and list() on a file returns null, so callers
		// get null in that case too.
		boolean isDir = isExistFolder(dirPath);
		if (!isDir) {
			return null;
		}
		return new java.io.File(dirPath).list();
	}
	
	 // 检测文件是否存在
	 public static boolean isExists(String path)
	 {
	     File file = new File(path);
	     return file.exists();
	 }
	 
	// 建立多层目录
	 public static boolean mkdirs(String dirPath)
	 {
	     File dir = new File(dirPath);
	     // An existing path returns true even when it is a file rather than a folder.
	     if(dir.exists()) 
	    	 return true;
	     return dir.mkdirs();
	 }
}
