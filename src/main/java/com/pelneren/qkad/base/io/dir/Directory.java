/*
 * Common contract for a walkable tree of named entries, such as a folder or a zip archive.
 * ReadListener receives each directory name and each file's complete bytes.
 */
package com.pelneren.qkad.base.io.dir;

import java.util.List;

public interface Directory {
    public static interface ReadListener
    {
        abstract void file(String name,byte[] data);
        abstract void directory(String name);
    }
    public List<String> getAllFiles();
    public int getFileNum();
    public long getSize();
    public void read(ReadListener listener);
    public void close();
    public void delete();
    public void copyTo(Directory dir);
    
}
