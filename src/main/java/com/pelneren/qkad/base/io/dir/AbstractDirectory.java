/*
 * Implements the Directory operations once, on top of an entry cursor that subclasses supply. Each
 * public walk first calls resetEntrys and then pulls entries with getNextEntry until it returns
 * null. While an entry is current, readEntry returns its bytes until it gives -1. Writing mirrors
 * this: putNextEntry starts an entry, writeEntry appends bytes to it and closeEntry ends it.
 * copyTo pairs a reading walk on this object with writes on a second object, so both objects'
 * cursor state is in use at the same time.
 */
package com.pelneren.qkad.base.io.dir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDirectory implements Directory {
    protected File mRootDir = null;
    /**
     * One item met during a walk. getName is relative to the walked root, and in both subclasses a
     * directory name ends with a separator.
     */
    protected interface Entry
    {
        public boolean isDirectory();
        public String getName();
        public long getSize();
    }
    protected abstract Entry getNextEntry();
    protected abstract int readEntry(byte[] buf);
    protected abstract void resetEntrys();
    protected abstract void putNextEntry(Entry entry,boolean isdir);
    protected abstract void writeEntry(byte[] buf,int off,int size);
    protected abstract void closeEntry();
    protected abstract void delEntry(Entry entry);
    protected abstract Entry newEntry(String filename,boolean isdir,long size);
    
    @Override
    public List<String> getAllFiles() {
        List<String> list = null;
        // A root that is a plain file, such as a zip archive, gets no listing here and the result
        // is null. For such a root, the two methods below return a count of 1 and the file's
        // length instead of walking.
        if(mRootDir==null||!mRootDir.isFile())
        {
            list = new ArrayList<String>();
            resetEntrys();
            AbstractDirectory.Entry entry = getNextEntry();
            while(entry!=null){
                if(!entry.isDirectory()){
                    list.add(entry.getName());
                }
                entry = getNextEntry();
            }
        }
        return list;
    }

    @Override
    public int getFileNum() {
        int num = 0;
        if(mRootDir!=null&&mRootDir.isFile())
            return 1;
        resetEntrys();
        AbstractDirectory.Entry entry = getNextEntry();
        while(entry!=null){
            if(!entry.isDirectory()){
                num++;
            }
            entry = getNextEntry();
        }
        return num;
    }

    @Override
    public long getSize() {
        long num = 0;
        if(mRootDir!=null&&mRootDir.isFile())
            return mRootDir.length();
        resetEntrys();
        AbstractDirectory.Entry entry = getNextEntry();
        while(entry!=null){
            if(!entry.isDirectory())
                num+=entry.getSize();
            entry = getNextEntry();
        }
        return num;
    }

    @Override
    public void delete() {
        if(mRootDir!=null&&mRootDir.exists())
        {
            if(mRootDir.isFile())
            {
                mRootDir.delete();
            }
            else
            {
                // Entries are deleted in the order the walk yields them, so a folder can only be
                // removed if the walk has already yielded and deleted its contents. The root
                // itself is deleted last.
                resetEntrys();
                AbstractDirectory.Entry entry = getNextEntry();
                while(entry!=null){
                    delEntry(entry);
                    entry = getNextEntry();
                }
                mRootDir.delete();
            }
        }
    }
    
    private String normalName(String name,boolean isdir)
    {
        if(isdir && !name.endsWith("/"))
        	return name + "/";
        return name;
    }
    @Override
    public void copyTo(Directory dir) {
        // The target must be an AbstractDirectory, or the cast throws ClassCastException. Data
        // moves through a 2048-byte buffer, one entry at a time.
        AbstractDirectory dir1 = (AbstractDirectory)dir;
        AbstractDirectory.Entry entry = null;
        byte[] buf = new byte[2048];
        resetEntrys();
        entry = getNextEntry();
        while(entry!=null){
            boolean isdir = entry.isDirectory();
            long size = entry.getSize();
            // Directory names get a trailing "/", so "img" becomes "img/"; a ZipEntry counts as a
            // directory only when its name ends that way.
            dir1.putNextEntry(dir1.newEntry(normalName(entry.getName(),isdir), isdir, size),isdir);
            if(!isdir)
            {
                // A read of -1 ends the entry, also after a traced read error, so a failing source
                // gives a shorter copy rather than an exception.
                int n = readEntry(buf);
                while(n!=-1){
                    dir1.writeEntry(buf, 0, n);
                    n = readEntry(buf);
                }
            }
            // Called for directories as well, so each putNextEntry is matched by exactly one
            // closeEntry.
            dir1.closeEntry();
            
            entry = getNextEntry();
        }
    }

    /**
     * Collects the current entry's bytes in memory until readEntry returns -1, so the whole file
     * is held at once.
     */
    private byte[] readAllData(AbstractDirectory.Entry entry)
    {
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        int n = 0;
        byte[] buf = new byte[1024];
        n = readEntry(buf);
        while(n!=-1){
            array.write(buf,0,n);
            n = readEntry(buf);
        }
        return array.toByteArray();
    }
    
    @Override
    public void read(ReadListener listener) {
        resetEntrys();
        AbstractDirectory.Entry entry = getNextEntry();
        while(entry!=null){
            if(entry.isDirectory()){
                listener.directory(entry.getName());
            }else{
                // Each file reaches the listener complete, so memory use grows with the largest
                // file.
                byte[] data = readAllData(entry);
                listener.file(entry.getName(), data);
            }
            entry = getNextEntry();
        }
    }
}
