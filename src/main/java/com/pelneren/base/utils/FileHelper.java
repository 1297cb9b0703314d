/*
 * Static helpers that work on files and folders given as plain string paths. They read files into
 * text or bytes, write, append, copy, move, rename and delete files and folder trees, test for
 * existence, measure and format sizes, zip files and run chmod. No method declares a checked
 * exception, so each IOException is caught inside and becomes a false or null result, or is only
 * printed. getFileOutStream and writeFile pass the part of a path up to its last '/' to
 * createFolder, which builds missing parents upward through ConvFileFormat and GetDirectoryName.
 * deleteFolder and deleteAllFile call each other to remove a folder tree.
 */
package com.pelneren.base.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {
    static final String TAG = "FileHelper";
    public final static String PATH_SYMBOL = "/";

    /**
     * Reads the whole file into memory through a ByteArrayOutputStream, then decodes it with the
     * given charset name. Returns null if the file does not exist or any read fails. An unknown
     * charset name also gives null, because UnsupportedEncodingException is an IOException.
     */
    public static String readText(String filename, String encoding) {
        String ret = null;
        File file = new File(filename);
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                byte buffer[] = new byte[READ_LEN];
                int len = 0;
                ByteArrayOutputStream bais = new ByteArrayOutputStream();
                while ((len = in.read(buffer)) != -1) {
                    bais.write(buffer, 0, len);
                }
                bais.flush();
                in.close();
                bais.close();
                System.gc();
                ret = new String(bais.toString(encoding));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns true only when the path names an existing regular file and delete was called. A
     * directory or a missing path gives false.
     */
    public static boolean deleteFile(String filePathAndName) {
        boolean isDelete = false;
        try {
            File myDelFile = new File(filePathAndName);
            if (myDelFile.isFile() && myDelFile.exists()) {
                myDelFile.delete();
                isDelete = true;
            } else {
                isDelete = false;
            }
        } catch (Exception e) {
        }
        return isDelete;
    }

    /**
     * isDelete is overwritten on each pass, so the result reflects only the last name in the
     * array. With {"a.txt", "missing"} it returns false even though a.txt was deleted. An empty
     * array returns false.
     */
    public static boolean deleteFile(String[] filePathAndName) {
        boolean isDelete = false;
        try {
            for (String fileName : filePathAndName) {
                File myDelFile = new File(fileName);
                if (myDelFile.isFile() && myDelFile.exists()) {
                    myDelFile.delete();
                    isDelete = true;
                } else {
                    isDelete = false;
                }
            }
        } catch (Exception e) {
        }
        return isDelete;
    }

    /**
     * Empties a folder by deleting its direct files and passing each subfolder to deleteFolder. A
     * plain file is deleted directly and its delete result is returned. The folder itself is kept.
     * The returned flag is true only if at least one subfolder was found.
     */
    public static boolean deleteAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (file.isFile()) {
            return file.delete();
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when joining, so "/data/" and "/data" both give
            // "/data/x".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                deleteFolder(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * deleteAllFile clears the contents first, because File.delete only removes an empty
     * directory. The result is true whenever no exception escapes, whether or not the folder was
     * actually removed.
     */
    public static boolean deleteFolder(String folderPath) {
        boolean bea = false;
        try {
            deleteAllFile(folderPath);
            String filePath = folderPath;
            filePath = filePath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete();
            bea = true;
        } catch (Exception e) {
        }
        return bea;
    }

    /**
     * A missing file is created first; a failure there is only printed. The text is then appended
     * with the platform default charset. The method returns false only when opening or writing
     * with the FileWriter fails.
     */
    public static boolean appendText(String filename, String content) {
        boolean ret = true;
        File file = new File(filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fw;
        try {
            fw = new FileWriter(file, true);
            fw.append(content);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    // 适用于流的追加写入方式
    public static boolean appendFile(String path, InputStream is) {
        // An empty path or a null stream is rejected before any file is touched.
        if (path == null || path.length() == 0 || is == null) {
            return false;
        }
        File file = new File(path);
        try {
            if (!file.exists())
                file.createNewFile();
            if (file.exists()) {
                // The stream is opened in append mode. PrintStream records write errors internally
                // instead of throwing, so only failures while creating the file or reading from is
                // reach the catch. The caller's stream is read to its end but not closed.
                PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(file, true)));
                byte[] b = new byte[READ_LEN];
                int len = -1;
                while ((len = is.read(b)) != -1) {
                    ps.write(b, 0, len);
                }
                ps.flush();
                ps.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * @Description: 是否存在包含关键词的文件
     */
    public static boolean isExistsContain(String path, final String key) {
        // Lists only the entries of path whose names contain key as a substring. listFiles returns
        // null when path is not a readable directory, and that case gives false.
        boolean ret = false;
        File file = new File(path);
        FilenameFilter fnf = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.contains(key);
            }
        };
        File[] files = file.listFiles(fnf);
        if (files != null && files.length > 0)
            ret = true;
        return ret;
    }

    /**
     * Same test as above, with a second rule: a name matches only if it contains containKey and
     * does not contain noContainKey. Names "log_1.txt" and "log_1.bak" with keys "log" and ".bak"
     * match only the first.
     */
    public static boolean isExistsContain(String path, final String containKey, final String noContainKey) {
        boolean ret = false;
        File file = new File(path);
        FilenameFilter fnf = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return (filename.contains(containKey)) && (!filename.contains(noContainKey));
            }
        };
        File[] files = file.listFiles(fnf);
        if (files != null && files.length > 0)
            ret = true;
        return ret;
    }

    /**
     * @param isNew 是否重新创建
     */
    public static FileOutputStream getFileOutStream(String fileName, boolean isNew) {
        // With isNew, an existing file is deleted first. Either way FileOutputStream then opens it
        // without append, which truncates it. Returns null if creation fails, and zipFiles relies
        // on that null.
        File file = new File(fileName);
        if (isNew && file.exists()) {
            file.delete();
        }
        // Passes the parent directory including its trailing slash: "/a/b/c.zip" gives "/a/b/". A
        // name with no '/' gives "", and createFolder returns false at once for that.
        createFolder(fileName.substring(0, fileName.lastIndexOf("/") + 1));
        FileOutputStream fout = null;
        try {
            file.createNewFile();
            fout = new FileOutputStream(file);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return fout;
    }

    /**
     * Replaces any existing file at path with the full contents of is. It creates missing parent
     * folders the same way getFileOutStream does. Returns false on an empty path or on any create,
     * read or write failure.
     */
    public static boolean writeFile(String path, InputStream is) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            createFolder(path.substring(0, path.lastIndexOf("/") + 1));
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {

            FileOutputStream out = new FileOutputStream(file);
            byte[] b = new byte[READ_LEN];
            int len = -1;
            while ((len = is.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @param oldPath oldPath + oldFileName;
     * @param newPath newPath + newFileName;
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Copies byte by byte through a READ_LEN buffer. Returns false without touching newPath
        // when oldPath does not exist.
        boolean isSuc = false;
        int bytesum = 0;
        int byteread = 0;
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath); // readfile
                // Opened without append, so an existing target is overwritten. The target's parent
                // folder must already exist.
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[READ_LEN];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                isSuc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    /**
     * @param dest New side
     * @param src Old side
     */
    public static boolean moveFile(String src, String dest) {
        // Copies and then deletes, so src and dest can be on different volumes. When the copy
        // fails src is left untouched and false is returned. When the delete fails both copies
        // remain and false is returned.
        boolean ret = false;
        ret = copyFile(src, dest);
        if (ret) {
            // if copy file success, delete file
            ret = deleteFile(src);
        }
        return ret;
    }

    // 获取文件大小
    public static long getFileSize(String path) {
        // Directories and missing paths both report 0, so 0 cannot tell an empty file from an
        // absent one.
        File file = new File(path);
        if ((file.exists() && file.isFile()))
            return file.length();
        return 0;
    }

    /**
     * Below 1 MiB the size is shown in KB, otherwise in MB, with two decimals. For example, 1536
     * gives "1.50KB" and 3145728 gives "3.00MB". String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    public static String formatFileSize(long size) {
        String strSize = new String();
        if (size < 1024 * 1024) {
            float _size = (float) size / 1024;
            strSize = String.format("%.2fKB", _size);
        } else {
            float _size = (float) size / (1024 * 1024);
            strSize = String.format("%.2fMB", _size);
        }
        return strSize;
    }

    // 重命名文件
    public static boolean renameFile(String oldName, String newName) {
        boolean ret = false;
        // Names differing only in case count as equal, so "a.txt" to "A.TXT" returns false without
        // renaming. An existing target also blocks the rename.
        if (!oldName.equalsIgnoreCase(newName)) {
            File oldFile = new File(oldName);
            File newFile = new File(newName);
            // 存在同名文件
            if (!newFile.exists()) {
                ret = oldFile.renameTo(newFile);
            }
        }
        return ret;
    }

    /**
     * Despite the name, this is true for any existing path, file or folder. Null or blank input
     * gives false.
     */
    public static boolean isExistFolder(String folderPath) {
        boolean bea = false;
        if (folderPath == null || folderPath.trim().equals("")) {
            return bea;
        }
        File fc = null;
        try {
            fc = new File(folderPath);
            bea = fc.exists();
        } catch (Exception err) {
            err.printStackTrace();
        }
        return bea;
    }

    /**
     * Strips a single trailing '/': "/a/b/" becomes "/a/b", and "/a/b" is returned unchanged. Null
     * stays null.
     */
    public static String ConvFileFormat(String strPath) {
        String strRtn = null;
        if (strPath != null) {
            if (strPath.endsWith(PATH_SYMBOL)) {
                strRtn = strPath.substring(0, strPath.length() - 1);
            } else {
                strRtn = strPath;
            }
        } else {
            strRtn = strPath;
        }
        return strRtn;
    }

    /**
     * 取得去掉了最后一层目录的路径
     */
    public static String GetDirectoryName(String strDir) {
        // Keeps everything up to and including the last '/': "/a/b" gives "/a/", and "/" gives
        // "/". A string with no '/' gives null, which ends createFolder's upward search.
        String strRtn = null;
        if (strDir != null) {
            strRtn = strDir;
            int idxDir = strRtn.lastIndexOf('/');
            if (idxDir >= 0) {
                strRtn = strRtn.substring(0, idxDir + 1);
            } else {
                strRtn = null;
            }
        }
        return strRtn;
    }

    /**
     * Creates each missing level from the top down by recursing on the parent first. For "/a/b/"
     * the chain runs "/a/b/" → "/a/" → "/" (which exists), then mkdir makes "/a" and "/a/b". A
     * relative "x/y" whose top "x" is missing ends at null and returns false.
     */
    public static boolean createFolder(String folderPath) {
        boolean bea = false;
        if (folderPath == null || folderPath.trim().equals("")) {
            return bea;
        }

        // 存在する場合
        if (isExistFolder(folderPath)) {
            bea = true;
            return bea;
        }

        try {

            // 一階層上を作る
            String strUpPath = ConvFileFormat(folderPath);
            // ConvFileFormat removes the trailing '/' first. Without that, GetDirectoryName would
            // return the same path and the recursion would not climb.
            strUpPath = GetDirectoryName(strUpPath);
            if (strUpPath == null) {
                bea = false;
            } else if (createFolder(strUpPath)) {
                File folder = null;
                try {
                    // 自階層Folderを作る
                    folder = new File(folderPath);
                    folder.mkdir();

                    bea = true;
                } catch (Exception err) {

                }
            } else {
                bea = false;
            }

        } catch (Exception err) {
            err.printStackTrace();
        }

        return bea;
    }

    /**
     * Returns bare entry names, not full paths, or null when the path does not exist.
     */
    public static String[] getFiles(String path) {
        String[] items = null;
        if (!isExistFolder(path)) {
            return items;
        }
        File file = new File(path);
        items = file.list();
        return items;
    }

    /**
     * Loads the entire file into memory. Returns null when the file is missing or a read fails.
     * Both streams are closed in finally, whatever the outcome.
     */
    public static byte[] getFileBytes(String fileName) {
        byte[] ret = null;
        FileInputStream fin = null;
        if (!isExists(fileName)) {
            return ret;
        }
        ByteArrayOutputStream outs = null;
        try {
            byte[] buffer = new byte[1024];
            int num = 0;
            outs = new ByteArrayOutputStream();
            fin = new FileInputStream(new File(fileName));
            while ((num = fin.read(buffer, 0, buffer.length)) != -1) {
                outs.write(buffer, 0, num);
            }
            ret = outs.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outs != null) {
                try {
                    outs.close();
                } catch (Exception e) {
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Each name in filesFullName is read from path + "/" + name and stored in the archive under
     * that same relative name. Any existing zip with the same name is replaced. The first file
     * that cannot be read or written makes the method return false at once.
     */
    public static boolean zipFiles(String path, String zipFile, List<String> filesFullName) {
        if (zipFile == null || filesFullName == null || filesFullName.size() == 0) {
            throw new IllegalArgumentException("The arguments are valid!");
        }
        if (isExistFolder(path)) {
            createFolder(path);
        }
        // The archive is written inside the same folder as the files being zipped.
        String file = path + "/" + zipFile;
        // If getFileOutStream returns null, the method returns false.
        FileOutputStream fos = getFileOutStream(file, true);
        if (fos == null) {
            return false;
        }
        ZipOutputStream zosFile = new ZipOutputStream(fos);
        byte[] buffer = new byte[1024];
        FileInputStream fis = null;
        for (int i = 0, length = filesFullName.size(); i < length; i++) {
            try {
                String fileName = filesFullName.get(i);
                fis = new FileInputStream(path + "/" + fileName);
                // putNextEntry closes the previous entry. closing zosFile after the loop finishes
                // the last entry and writes the central directory.
                ZipEntry entry = new ZipEntry(fileName);
                zosFile.putNextEntry(entry);
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    zosFile.write(buffer, 0, len);
                }
            } catch (Exception e) {
                return false;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (zosFile != null) {
            try {
                zosFile.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Array form of the list overload with the same behaviour, except that a failure is also
     * logged with the exception text.
     */
    public static boolean zipFiles(String path, String zipFile, String[] filesFullName) {
        boolean bzip = false;
        if (zipFile == null || filesFullName == null || filesFullName.length == 0) {
            throw new IllegalArgumentException("The arguments are valid!");
        }
        if (isExistFolder(path)) {
            createFolder(path);
        }
        String file = path + "/" + zipFile;
        FileOutputStream fos = getFileOutStream(file, true);
        if (fos == null) {
            return bzip;
        }
        ZipOutputStream zosFile = new ZipOutputStream(fos);
        byte[] buffer = new byte[1024];
        FileInputStream fis = null;
        for (int i = 0, length = filesFullName.length; i < length; i++) {
            try {
                fis = new FileInputStream(path + "/" + filesFullName[i]);
                ZipEntry entry = new ZipEntry(filesFullName[i]);
                zosFile.putNextEntry(entry);
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    zosFile.write(buffer, 0, len);
                }
            } catch (Exception e) {
                Log.e(TAG, "zipFiles " + e.toString());
                return bzip;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (zosFile != null) {
            try {
                zosFile.close();
            } catch (Exception e) {
            }
        }
        bzip = true;
        return bzip;
    }

    /**
     * Caculate folder size(by name)
     * @param path
     */
    public static long getFolderSize(String path) {
        // Adds up the lengths of all regular files under path, recursing into each subfolder.
        // Folder entries themselves add nothing. A path that is a file or missing gives 0.
        if (path == null) {
            return 0;
        }
        long size = 0;
        File dir = new File(path);
        if (dir.isDirectory() && dir != null) {
            File[] flist = dir.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // The child path is rebuilt from path and the entry name, which is equivalent
                    // to flist[i].getPath() for a '/'-separated path.
                    size += getFolderSize(path + "/" + flist[i].getName());
                } else {
                    size += flist[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Buffer size shared by the stream copies in readText, appendFile, writeFile and copyFile.
     * getFileBytes and zipFiles use their own 1024-byte buffers.
     */
    private static final int READ_LEN = 1024;

    /**
     * Appends the text encoded as UTF-8 without a byte-order mark, creating the file if needed.
     * Returns false if either argument is null or any I/O step fails. The stream is closed in
     * finally.
     */
    public static boolean appendUTF8(String destPath, String appendString) {
        boolean ret = true;
        if (destPath != null && appendString != null) {
            FileOutputStream fos = null;
            try {
                File file = new File(destPath);
                if (!file.exists())
                    file.createNewFile();
                fos = new FileOutputStream(file, true);
                byte[] iByte = appendString.getBytes("UTF-8");
                fos.write(iByte, 0, iByte.length);
            } catch (IOException e) {
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public static void changePermission(String zipFile) {
        try {
            // Path passed as its own argument so spaces can't split it. Others may read the file
            // but not change it.
            String[] command = new String[] { "chmod", "644", zipFile };
            Runtime runtime = Runtime.getRuntime();
            // exec starts chmod and returns without waiting. Its exit status is never read, so a
            // failed chmod goes unnoticed.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
