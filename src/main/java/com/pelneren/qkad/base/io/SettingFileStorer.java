/*
 * Stores named values in one of three backends chosen once at construction: Android
 * SharedPreferences, a PropFile on disk, or an in-memory PropMem. At most one backend field is
 * set, and every read, write and delete tests the fields in the same order to find it. getValue
 * and setValue add storage modes over the plain reads and writes. TYPE_NORMAL stores the value as
 * given, TYPE_DEFAULT_MAX caps written values at the default, and TYPE_PER_DAY keeps a value only
 * for the current day by prefixing it with the day. Keys and string values pass through the
 * subclass hooks inStrHook and outStrHook.
 */
package com.pelneren.qkad.base.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.util.Wrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class SettingFileStorer
{
	private static final String	MOD	= "io-setting";
	private static final String	COMP	= "base";

	/**
	 * The property backend loads its file right away. An unsupported fileType only logs and leaves
	 * every backend null, so reads then return null and writes return false.
	 */
	public SettingFileStorer( Context context, String name, int fileType )
	{
		if ( fileType == FILE_TYPE_SHARE_PREFS )
		{
			// MODE_PRIVATE makes the preferences file accessible only to this app.
			mSharedPrefs = context.getSharedPreferences( name, Context.MODE_PRIVATE );
		} else if ( fileType == FILE_TYPE_PROP )
		{
			mProp = new PropFile( name );
			mProp.load();
		} else if ( fileType == FILE_TYPE_MEM )
		{
			mMem = new PropMem();
		} else
		{
			Trace.logE( COMP, MOD, "new SettingFile fail, fileType {} is not support", fileType );
		}
	}

	protected abstract String inStrHook( String inStr );

	protected abstract String outStrHook( String outStr );

	/**
	 * Storage modes read by getValue and setValue. Any other value makes getValue return the
	 * default and setValue return false.
	 */
	public static final int	TYPE_NORMAL		= 1;
	public static final int	TYPE_DEFAULT_MAX	= 2;
	public static final int	TYPE_PER_DAY	= 3;

	private SharedPreferences mSharedPrefs;
	private PropFile mProp;
	private PropMem mMem;

	/**
	 * The data type selects the typed backend call and the cast applied to values and defaults, so
	 * the value must match: DATA_TYPE_INT, for example, requires an Integer.
	 */
	protected static final int	DATA_TYPE_STRING	= 1;
	protected static final int	DATA_TYPE_INT	= 2;
	protected static final int	DATA_TYPE_LONG	= 3;
	protected static final int	DATA_TYPE_BOOL	= 4;

	public static final int	FILE_TYPE_SHARE_PREFS	= 1;
	public static final int	FILE_TYPE_PROP		= 2;
	public static final int	FILE_TYPE_MEM		= 3;

	/**
	 * TYPE_NORMAL and TYPE_DEFAULT_MAX read the same way. TYPE_PER_DAY falls back to defValue when
	 * nothing is stored for today, and otherwise parses the text kept after the day prefix.
	 */
	protected Object getValue( String name, int type, int dataType, Object defValue )
	{
		Object ret = defValue;
		switch ( type )
		{
		case TYPE_DEFAULT_MAX:
		case TYPE_NORMAL:
			ret = getValueFromFile( name, defValue, dataType );
			break;
		case TYPE_PER_DAY:
			String newStr = getStringItemPerDay( name );
			if ( newStr != null )
			{
				ret = transValueFromStr( newStr, dataType );
			}
			break;
		}
		return ret;
	}

	protected boolean setValue( String name, Object value, int type, int dataType, Object defVal )
	{
		boolean ret = false;
		Object newVal;
		switch ( type )
		{
		case TYPE_DEFAULT_MAX:
			// The default value is the upper bound: store the smaller of value and defVal
			Comparable<Object> comp2 = (Comparable<Object>) value;
			// For example, with default 10, setting 15 stores 10 and setting 7 stores 7. value and
			// defVal must be comparable with each other, such as two Integers.
			if ( comp2.compareTo( defVal ) <= 0 )
			{
				newVal = value;
			} else
			{
				newVal = defVal;
			}
			ret = setValueToFile( name, newVal, dataType );
			break;

		case TYPE_NORMAL:
			ret = setValueToFile( name, value, dataType );
			break;

		case TYPE_PER_DAY:
			// The value becomes text so it can carry the day prefix whatever its data type;
			// getValue parses it back.
			String newStr = transValueToStr( value, dataType );
			ret = setStringItemPerDay( name, newStr );
			break;
		}
		return ret;
	}

	/**
	 * Applies inStrHook first so the removed key is the same transformed key used when storing.
	 * SharedPreferences removes it at once through commit, while PropFile only drops it from
	 * memory until its next save.
	 */
	protected void del( String name )
	{
		name = inStrHook( name );
		if ( mSharedPrefs != null )
		{
			mSharedPrefs.edit().remove( name ).commit();
		} else if ( mProp != null )
		{
			mProp.delProperty( name );
		} else if ( mMem != null )
		{
			mMem.delProperty( name );
		}
	}

	private String transValueToStr( Object value, int dataType )
	{
		String str = null;
		switch ( dataType )
		{
		case DATA_TYPE_STRING:
			str = (String) value;
			break;

		case DATA_TYPE_INT:
			str = String.valueOf( value );
			break;

		case DATA_TYPE_LONG:
			str = String.valueOf( value );
			break;

		case DATA_TYPE_BOOL:
			str = String.valueOf( value );
			break;
		}
		return str;
	}

	/**
	 * Inverse of transValueToStr. Boolean.valueOf reads any text other than "true" (in any letter
	 * case) as false.
	 */
	private Object transValueFromStr( String str, int dataType )
	{
		Object value = null;
		switch ( dataType )
		{
		case DATA_TYPE_STRING:
			value = str;
			break;

		case DATA_TYPE_INT:
			value = Integer.valueOf( str );
			break;

		case DATA_TYPE_LONG:
			value = Long.valueOf( str );
			break;

		case DATA_TYPE_BOOL:
			value = Boolean.valueOf( str );
			break;
		}
		return value;
	}

	private Object getValueFromFile( String name, Object defValue, int dataType )
	{
		Object ret = null;
		// The key always passes through inStrHook. For strings, the default goes in through
		// inStrHook and the result comes out through outStrHook, so a default that is returned is
		// transformed both ways.
		name = inStrHook( name );
		switch ( dataType )
		{
		case DATA_TYPE_STRING:
			String val = (String) defValue;
			val = inStrHook( val );
			if ( mSharedPrefs != null )
			{
				ret = mSharedPrefs.getString( name, val );
			} else if ( mProp != null )
			{
				ret = mProp.getProperty( name, val );
			} else if ( mMem != null )
			{
				ret = mMem.getProperty( name, val );
			}
			ret = outStrHook( (String) ret );
			break;

		case DATA_TYPE_INT:
			if ( mSharedPrefs != null )
			{
				// Unboxing defValue means numeric and boolean reads need a non-null default of the
				// matching boxed type.
				ret = mSharedPrefs.getInt( name, (Integer) defValue );
			} else if ( mProp != null )
			{
				ret = mProp.getProperty( name, ((Integer) defValue).intValue() );
			} else if ( mMem != null )
			{
				ret = mMem.getProperty( name, ((Integer) defValue).intValue() );
			}
			break;

		case DATA_TYPE_LONG:
			if ( mSharedPrefs != null )
			{
				ret = mSharedPrefs.getLong( name, (Long) defValue );
			} else if ( mProp != null )
			{
				ret = mProp.getProperty( name, ((Long) defValue).longValue() );
			} else if ( mMem != null )
			{
				ret = mMem.getProperty( name, ((Long) defValue).longValue() );
			}
			break;

		case DATA_TYPE_BOOL:
			if ( mSharedPrefs != null )
			{
				ret = mSharedPrefs.getBoolean( name, (Boolean) defValue );
			} else if ( mProp != null )
			{
				ret = mProp.getProperty( name, ((Boolean) defValue).booleanValue() );
			} else if ( mMem != null )
			{
				ret = mMem.getProperty( name, ((Boolean) defValue).booleanValue() );
			}
			break;
		}
		return ret;
	}

	/**
	 * Each backend writes at once. SharedPreferences commits synchronously and returns its result,
	 * PropFile rewrites its whole file and returns save()'s result, and PropMem always reports
	 * success. An unmatched data type, or no backend, returns false.
	 */
	private boolean setValueToFile( String name, Object value, int data_type )
	{
		name = inStrHook( name );
		switch ( data_type )
		{
		case DATA_TYPE_STRING:
			String val = (String) value;
			val = inStrHook( val );
			if ( mSharedPrefs != null )
			{
				return mSharedPrefs.edit().putString( name, val ).commit();
			} else if ( mProp != null )
			{
				mProp.setProperty( name, val );
				return mProp.save();
			} else if ( mMem != null )
			{
				mMem.setProperty( name, val );
				return true;
			}
			break;

		case DATA_TYPE_INT:
			if ( mSharedPrefs != null )
			{
				return mSharedPrefs.edit().putInt( name, (Integer) value ).commit();
			} else if ( mProp != null )
			{
				mProp.setProperty( name, ((Integer) value).intValue() );
				return mProp.save();
			} else if ( mMem != null )
			{
				mMem.setProperty( name, ((Integer) value).intValue() );
				return true;
			}
			break;

		case DATA_TYPE_LONG:
			if ( mSharedPrefs != null )
			{
				return mSharedPrefs.edit().putLong( name, (Long) value ).commit();
			} else if ( mProp != null )
			{
				mProp.setProperty( name, ((Long) value).longValue() );
				return mProp.save();
			} else if ( mMem != null )
			{
				mMem.setProperty( name, ((Long) value).longValue() );
				return true;
			}
			break;

		case DATA_TYPE_BOOL:
			if ( mSharedPrefs != null )
			{
				return mSharedPrefs.edit().putBoolean( name, (Boolean) value ).commit();
			} else if ( mProp != null )
			{
				mProp.setProperty( name, ((Boolean) value).booleanValue() );
				return mProp.save();
			} else if ( mMem != null )
			{
				mMem.setProperty( name, ((Boolean) value).booleanValue() );
				return true;
			}
			break;
		}
		return false;
	}

	private String getCurDay()
	{
		// Formats the current time as year-month-day in the default time zone; the per-day check
		// relies only on two such strings being equal.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd" );
		return formatter.format( new Date( Wrapper.currentTimeMillis() ) );
	}

	// Per-day items are stored as "<day>:<value>"; a value from another day is discarded
	private String getStringItemPerDay( String name )
	{
		// A null default makes an absent key return null, which getValue turns into the item's own
		// default.
		String valStr = (String) getValueFromFile( name, null, DATA_TYPE_STRING );
		if ( valStr == null )
		{
			return null;
		}
		// The limit of 2 splits only at the first colon, so a stored value that itself contains
		// colons comes back whole.
		String[] vals = valStr.split( ":", 2 );
		String lastDay = vals[0];
		String curDay = getCurDay();
		if ( !curDay.equals( lastDay ) )
		{
			Trace.logI( COMP, MOD, "getStringItemPerDay day change cur = {}, orign = {}", curDay, lastDay );
			// Deleting the stale entry means the next read finds no key at all.
			del( name );
			return null;
		} else
		{
			return vals[1];
		}
	}

	private boolean setStringItemPerDay( String name, String value )
	{
		// For example, value "3" is stored as the current day, a colon and "3". The whole string
		// then passes through inStrHook like any other string value.
		return setValueToFile( name, getCurDay() + ":" + value, DATA_TYPE_STRING );
	}
}
