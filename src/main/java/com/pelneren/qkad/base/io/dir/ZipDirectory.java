/*
 * Exposes a zip archive as a Directory, opened either for reading with ZipInputStream or for
 * writing with ZipOutputStream. In read mode, each getNextEntry moves the stream to the next
 * entry, and readEntry returns that entry's bytes until -1. In write mode, putNextEntry,
 * writeEntry and closeEntry map one to one onto the output stream. Nothing rewinds the input, so
 * each instance offers a single pass over its entries.
 */
package com.pelneren.qkad.base.io.dir;

import com.pelneren.qkad.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**用来封装对zip包内文件的操作，包括文件夹内的文件读取，遍历，删除等。
 * 可以根据具体的情况使用目录中可获得的文件目录信息*/
public class ZipDirectory extends AbstractDirectory {

    private class WrapperEntry implements Entry
    {
        public ZipEntry mEntry;
        public WrapperEntry(ZipEntry entry)
        {
            mEntry = entry;
        }
        public String getName()
        {
            return mEntry.getName();
        }

        public long getSize() {
            // ZipEntry.getSize returns -1 when the size is not known, which can happen for an
            // entry read from a stream.
            return mEntry.getSize();
        }

        public boolean isDirectory() {
            return mEntry.isDirectory();
        }
    }
    
    private ZipOutputStream mOut = null;
    /**
     * The constructor sets at most one of these. If opening the file fails, both stay null, and
     * each method then returns null or -1 or does nothing.
     */
    private ZipInputStream mIn = null;

    
    @Override
    protected Entry getNextEntry() {
        ZipEntry entry = null;
        try {
            if(mIn!=null)
            {
                entry = mIn.getNextEntry();
                if(entry!=null)
                {
                    return new WrapperEntry(entry);
                }
            }
        } catch (IOException e) {
        	Trace.printStackTrace(e);
        }
        return null;
    }

    @Override
    protected int readEntry(byte[] buf) {
        int n = -1;
        if(mIn!=null)
        {
            try{
                n = mIn.read(buf);
            } catch (IOException e) {
            	Trace.printStackTrace(e);
            }
        }
        return n;
    }

    @Override
    protected void resetEntrys() {
    }

    @Override
    protected void putNextEntry(Entry entry, boolean isdir) {
        if(mOut!=null)
        {
            try {
                WrapperEntry wentry = (WrapperEntry)entry;
                mOut.putNextEntry(wentry.mEntry);
            } catch (IOException e) {
                Trace.printStackTrace(e);
            }
        }
    }

    @Override
    protected void writeEntry(byte[] buf, int off, int size) {
        if(mOut!=null)
        {
            try {
                mOut.write(buf,off,size);
            } catch (IOException e) {
                Trace.printStackTrace(e);
            }
        }
    }

    @Override
    protected void closeEntry() {
        if(mOut!=null)
        {
            try {
                mOut.closeEntry();
            } catch (IOException e) {
                Trace.printStackTrace(e);
            }
        }
    }

    @Override
    protected void delEntry(Entry entry) {
    }

    @Override
    protected Entry newEntry(String filename, boolean isdir, long size) {
        // isdir and size are not passed on. A ZipEntry counts as a directory only from a trailing
        // / in its name, which copyTo adds.
        return new WrapperEntry(new ZipEntry(filename));
    }

    
    public ZipDirectory(String path,boolean writable)
    {
        mRootDir = new File(path);
        try {
            if(writable)
            {
                // Opening for writing truncates any existing file at the path.
                mOut = new ZipOutputStream(new FileOutputStream(mRootDir));
            }
            else
            {
                mIn = new ZipInputStream(new FileInputStream(mRootDir));
            }
        } catch (FileNotFoundException e) {
            Trace.printStackTrace(e);
        }
    }
    
    public ZipDirectory(String path)
    {
        this(path,false);
    }
    
    @Override
    public void close() {
        // Closing the ZipOutputStream writes the archive's central directory, so the output is
        // complete only after close.
        try {
            if(mIn!=null)
                mIn.close();
            if(mOut!=null)
                mOut.close();
        } catch (IOException e) {
        	Trace.printStackTrace(e);
        }
    }

}
