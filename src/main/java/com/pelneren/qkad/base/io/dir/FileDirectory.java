/*
 * Walks a folder tree on disk with an explicit stack and writes new entries as real files under
 * the same root. The stack starts with the root, marked as such. Each walk step expands an unread
 * directory by pushing it back beneath its children, so every file and subfolder is returned
 * before its parent, and the root ends the walk. At most one stream is open at a time; it belongs
 * to mCurEntry and is closed by closeCurEntry whenever the cursor moves. Entry names are paths
 * relative to the root.
 */
package com.pelneren.qkad.base.io.dir;

import com.pelneren.qkad.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

/**用来封装对文件夹内文件的操作，包括文件夹内的文件读取，遍历，删除等。
 * 可以根据具体的情况使用目录中可获得的文件目录信息*/
public class FileDirectory extends AbstractDirectory {
    /**目录条目封装*/
    private class WrapperEntry implements Entry
    {
        public File mEntry;
        public boolean mIsReaded;
        public boolean mIsRoot;
        public WrapperEntry(File entry)
        {
            mEntry = entry;
            mIsReaded = false;
            mIsRoot = false;
        }
        public WrapperEntry(File entry,boolean isroot)
        {
            mEntry = entry;
            mIsReaded = false;
            mIsRoot = isroot;
        }
        /**
         * Strips the root's absolute path plus a separator from this path. With root /d/r, the
         * file /d/r/a/x gives a/x, and the folder /d/r/a gives a/ because the separator is added
         * first.
         */
        public String getName()
        {
            String name = mRootDir.getAbsolutePath()+File.separator;
            String name1= mEntry.getAbsolutePath();
            if(mEntry.isDirectory())
            {
                name1 += File.separator;
            }
            return name1.replace(name, "");
        }

        public long getSize() {
            return mEntry.length();
        }

        public boolean isDirectory() {
            return mEntry.isDirectory();
        }
    }

    private WrapperEntry mCurEntry;
    private FileInputStream mCurIn;
    private FileOutputStream mCurOut;
    private Stack<WrapperEntry> mEntrys = new Stack<WrapperEntry>();

    /**
     * Returns null when the step only expanded a directory. Example with root R holding folder a,
     * which holds file x: the stack [R] becomes [R,a], then [R,a,x]; x is returned, then a, then
     * R. A folder whose listFiles gives null is marked read and comes back on the next pop,
     * without children.
     */
    private WrapperEntry getNextWrapperEntry()
    {
        WrapperEntry e2 = mEntrys.pop();
        WrapperEntry entry = e2;
        if(entry.isDirectory() && !entry.mIsReaded)
        {
            File[] files = entry.mEntry.listFiles();
            entry.mIsReaded = true;
            mEntrys.push(entry);
            if(files == null)
            {
                entry = null;
            }
            else
            {
                for(File f:files)
                {
                    mEntrys.push(new WrapperEntry(f));
                }
                entry = null;
            }
        }
        return entry;
    }
    
    private void closeCurEntry()
    {
        try {
            if(mCurIn!=null)
            {
                mCurIn.close();
                mCurIn = null;
            }
            if(mCurOut!=null)
            {
                mCurOut.close();
                mCurOut = null;
            }
        } catch (IOException e) {
        }
    }
    
    @Override
    protected Entry getNextEntry() {
        // Closing first means a stream opened for the previous entry never outlives the move to
        // the next one.
        closeCurEntry();
        if(!mEntrys.isEmpty())
        {
            WrapperEntry entry;
            // Loops past expansion steps. It cannot pop an empty stack, because the root stays at
            // the bottom until it is the last entry popped.
            do {
                entry = getNextWrapperEntry();
            } while (entry == null);
            // The root is consumed but not returned, so the caller sees null and the stack is left
            // empty.
            if(!entry.mIsRoot)
            {
                mCurEntry = entry;
                return entry;
            }
        }
        return null;
    }

    @Override
    protected int readEntry(byte[] buf) {
        int n = -1;
        if(mCurEntry!=null)
        {
            try {
                // The input stream opens on the first read of an entry. Open and read failures are
                // traced and give -1, which ends the caller's loop.
                if(mCurIn == null){
                    mCurIn = new FileInputStream(mCurEntry.mEntry);
                }
                n = mCurIn.read(buf);
            } catch (FileNotFoundException e) {
                Trace.printStackTrace(e);
            } catch (IOException e) {
            	Trace.printStackTrace(e);
            }
        }
        return n;
    }

    @Override
    protected void resetEntrys() {
        closeCurEntry();
        mCurEntry = null;
        mEntrys.clear();
        // Only the root goes back on the stack, so the next walk starts again from the top.
        mEntrys.add(new WrapperEntry(mRootDir,true));
    }

    @Override
    protected void putNextEntry(Entry entry, boolean isdir) {
        closeCurEntry();
        WrapperEntry entry1 = (WrapperEntry)entry;
        // A directory needs only mkdirs; copyTo writes no data for it.
        if(isdir)
        {
            entry1.mEntry.mkdirs();
        }
        else
        {
            try {
                // Any old file is removed and an empty one is created along with its parent
                // folders, so the target holds only the bytes written next. Errors are traced, not
                // thrown.
                if(entry1.mEntry.exists())
                    entry1.mEntry.delete();
                entry1.mEntry.getParentFile().mkdirs();
                entry1.mEntry.createNewFile();
            } catch (IOException e) {
            	Trace.printStackTrace(e);
            }
            mCurEntry = entry1;
        }
    }

    @Override
    protected void writeEntry(byte[] buf, int off, int size) {
        if(mCurEntry!=null)
        {
            try {
                // The output stream opens on the first write and stays open until the next cursor
                // move or close, since closeEntry does nothing here.
                if(mCurOut == null){
                    mCurOut = new FileOutputStream(mCurEntry.mEntry);
                }
                mCurOut.write(buf, off, size);
            } catch (FileNotFoundException e) {
            	Trace.printStackTrace(e);
            } catch (IOException e) {
            	Trace.printStackTrace(e);
            }
        }
    }

    @Override
    protected void closeEntry() {
        
    }

    @Override
    protected void delEntry(Entry entry) {
        WrapperEntry entry1 = (WrapperEntry)entry;
        // Relies on the walk order: by the time a folder is yielded, its contents have already
        // been deleted, so File.delete can remove it.
        entry1.mEntry.delete();
    }

    @Override
    protected Entry newEntry(String filename, boolean isdir, long size) {
        // Any name with a .. segment, such as "a/../b", throws DirectoryException instead of being
        // joined to mRootDir.
        if(hasParentSegment(filename))
        {
            throw new DirectoryException("Invalid entry name: " + filename);
        }
        return new WrapperEntry(new File(mRootDir,filename));
    }

    private static boolean hasParentSegment(String filename)
    {
        // The pattern splits on both / and \, so the check holds whichever separator the name
        // uses.
        for(String part : filename.split("[/\\\\]"))
        {
            if("..".equals(part))
                return true;
        }
        return false;
    }

    public FileDirectory(String path)
    {
        mRootDir = new File(path);
        // Seeding the stack here lets a walk start even before resetEntrys is called.
        mEntrys.add(new WrapperEntry(mRootDir,true));
        mCurEntry = null;
    }
    
    @Override
    public void close() {
        closeCurEntry();
        mCurEntry = null;
        // Leaves the stack empty, so a walk after close yields nothing until resetEntrys runs;
        // each public walk in the base class calls resetEntrys first.
        mEntrys.clear();
    }
}
