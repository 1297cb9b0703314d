/*
 * Keeps settings in memory only, as a Hashtable that stores each value as its boxed type (String,
 * Boolean, Integer or Long) rather than as text.
 */
package com.pelneren.qkad.base.io;

import java.util.Hashtable;

public class PropMem extends Hashtable<Object, Object>
{

	private static final long serialVersionUID = 6797274872982836211L;

	public void delProperty( String key )
	{
		this.remove( key );
	}

	public String getProperty( String key, String def )
	{
		// A key must be read with the same type it was set with. For example, if an Integer was
		// stored and a String is read, the cast throws ClassCastException.
		String ret = (String) this.get( key );
		if ( ret != null )
			return ret;
		return def;
	}

	public boolean getProperty( String key, boolean def )
	{
		Boolean ret = (Boolean) this.get( key );
		if ( ret != null )
			return ret;
		return def;
	}

	public int getProperty( String key, int def )
	{
		Integer ret = (Integer) this.get( key );
		if ( ret != null )
			return ret;
		return def;
	}

	public long getProperty( String key, long def )
	{
		Long ret = (Long) this.get( key );
		if ( ret != null )
			return ret;
		return def;
	}

	public void setProperty( String key, String val )
	{
		// Hashtable rejects null, so a null val throws NullPointerException.
		this.put( key, val );
	}

	public void setProperty( String key, boolean val )
	{
		this.put( key, val );
	}

	public void setProperty( String key, int val )
	{
		this.put( key, val );
	}

	public void setProperty( String key, long val )
	{
		this.put( key, val );
	}

}
