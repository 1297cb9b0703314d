/*
 * Wraps a java.util.Properties table held in memory that can be read from, or written to, a single
 * file named at construction. The typed getters parse the stored strings. They fall back to the
 * caller's default when the key is absent or, for numbers, when the text does not parse. The typed
 * setters store String.valueOf of the value. Changes stay in memory until save() rewrites the
 * whole file, so SettingFileStorer follows each setter with save().
 */
package com.pelneren.qkad.base.io;

import com.pelneren.qkad.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class PropFile
{

	/**
	 * Leaves mPropFile null, so load() and save() return false and only load(InputStream) and the
	 * in-memory table are usable.
	 */
	public PropFile()
	{

	}

	public PropFile( String fileName )
	{
		// The file need not exist yet: load() then returns false, and save() creates it along with
		// any missing parent directories.
		mPropFile = new File( fileName );
	}

	public void delProperty( String key )
	{
		mProp.remove( key );
	}

	public String getProperty( String key, String def )
	{
		String val = mProp.getProperty( key, def );
		return val;
	}

	public boolean getProperty( String key, boolean def )
	{
		// Boolean.parseBoolean gives true only for "true" in any letter case. Any other stored
		// text reads as false, not as def.
		String strVal = mProp.getProperty( key );
		if ( strVal != null )
		{
			boolean	 val = Boolean.parseBoolean( strVal );
			return val;
		} else
			return def;
	}

	public int getProperty( String key, int def )
	{
		String strVal = mProp.getProperty( key );
		int val = def;
		if ( strVal != null )
		{
			try
			{
				val = Integer.parseInt( strVal );
			} catch ( NumberFormatException e )
			{
				// An unparseable value such as "12a" returns def without logging.
				return val;
			}
		}
		return val;
	}

	/**
	 * Holds every key and value as strings. Entries survive repeated loads because Properties.load
	 * adds to the table rather than clearing it.
	 */
	private Properties	mProp		= new Properties();
	private File		mPropFile	= null;

	public long getProperty( String key, long def )
	{
		String strVal = mProp.getProperty( key );
		if ( strVal != null )
		{
			try
			{
				return Long.parseLong( strVal );
			} catch ( NumberFormatException e )
			{
				// Logged, then falls through so def is returned.
				Trace.printStackTrace( e );
			}
		}
		return def;

	}

	/**
	 * Returns the raw stored string, or null when the key is absent.
	 */
	public String getPropertyInter( String key )
	{
		return mProp.getProperty( key );
	}

	public boolean haveProperty( String key )
	{
		return mProp.containsKey( key );
	}

	/**
	 * Returns true only when a file is set, exists and parses without an IOException. The entries
	 * read are merged into the current table, replacing keys of the same name.
	 */
	public boolean load()
	{
		boolean ret = false;
		FileInputStream stream = null;
		if ( mPropFile != null )
		{
			try
			{
				if ( mPropFile.exists() )
				{
					stream = new FileInputStream( mPropFile );
					mProp.load( stream );
					ret = true;
				}
			} catch ( IOException e )
			{
				Trace.printStackTrace( e );
			} finally
			{
				if ( stream != null )
				{
					try
					{
						stream.close();
					} catch ( Exception e )
					{
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Reads from a caller-supplied stream without closing it, so the caller keeps ownership of it.
	 */
	public boolean load( InputStream input )
	{
		boolean ret = false;
		try
		{
			mProp.load( input );
			ret = true;
		} catch ( IOException e )
		{
			Trace.printStackTrace( e );
		}
		return ret;
	}

	/**
	 * Returns the table's key set, a view backed by the table, so removing a key from it removes
	 * that property.
	 */
	public Set<Object> listPropertys()
	{
		return mProp.keySet();
	}

	/**
	 * Creates missing parent directories and the file, then truncates the file and writes every
	 * property. Returns false if no file was set or an IOException occurs.
	 */
	public boolean save()
	{
		boolean ret = false;
		FileOutputStream stream = null;
		if ( mPropFile != null )
		{
			try
			{
				File dir = mPropFile.getParentFile();
				if ( dir != null && !dir.exists() )
				{
					dir.mkdirs();
				}
				if ( !mPropFile.exists() )
				{
					mPropFile.createNewFile();
				}
				stream = new FileOutputStream( mPropFile, false );
				mProp.save( stream, null );
				ret = true;
			} catch ( IOException e )
			{
				e.printStackTrace();
			} finally
			{
				if ( stream != null )
				{
					try
					{
						stream.close();
					} catch ( Exception e )
					{
					}
				}
			}
		}
		return ret;
	}

	public void setProperty( String key, int val )
	{
		mProp.setProperty( key, String.valueOf( val ) );
	}

	public void setProperty( String key, long val )
	{
		mProp.setProperty( key, String.valueOf( val ) );
	}

	public void setProperty( String key, String val )
	{
		mProp.setProperty( key, val );
	}

	public void setProperty( String key, boolean val )
	{
		mProp.setProperty( key, String.valueOf( val ) );
	}

	public void setPropertyInter( String key, String val )
	{
		mProp.setProperty( key, val );
	}
}
