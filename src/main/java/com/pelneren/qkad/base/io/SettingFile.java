/*
 * Builds typed configuration items on top of SettingFileStorer. Each item holds a key, a storage
 * mode and two defaults: one used when the instance was built as a test, one otherwise. Items come
 * from the newItem overloads, called directly or through autoCreateItem, which reads the
 * ItemConfig annotations on an object's fields and stores the new items into those fields. Every
 * item is registered by name in mAllItems, and its get and set go through getValue and setValue,
 * which pick the default by mIsTest and hand the call to the storer. updateItems later overwrites
 * stored values from fields marked with SettingFileItemUpdate, scaling numbers by their OpType.
 */
package com.pelneren.qkad.base.io;

import android.content.Context;

import com.pelneren.qkad.base.io.SettingFileItemUpdate.OpType;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.base.util.JSONParcel;
import com.pelneren.qkad.base.util.JSONParcelableI;
import com.pelneren.qkad.base.ormdb.reflect.ReflectUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SettingFile extends SettingFileStorer
{
	private static final String	MOD	= "io-setting";
	private static final String	COMP	= "base";

	/**
	 * name is both the storage name handed to the storer and the name that updateItems matches
	 * against an annotation's fileName.
	 */
	public SettingFile( Context context, String name, int fileType, boolean isTest )
	{
		super( context, name, fileType );
		mIsTest = isTest;
		mName = name;
	}

	protected String getName()
	{
		return mName;
	}

	/**
	 * Identity hooks: keys and string values pass through unchanged. A subclass may override both
	 * to transform what is stored and what is read back.
	 */
	protected String inStrHook( String inStr )
	{
		return inStr;
	}

	protected String outStrHook( String outStr )
	{
		return outStr;
	}

	/**
	 * Marks a field to receive a CfgItemBoolean from autoCreateItem. type is TYPE_NORMAL,
	 * TYPE_DEFAULT_MAX or TYPE_PER_DAY, defTest is the default in test mode, and defCommerical is
	 * the default otherwise.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ItemConfigBoolean
	{
		String name();

		int type() default TYPE_NORMAL;

		boolean defTest();

		boolean defCommerical();
	}

	/**
	 * Same as ItemConfigBoolean but yields a CfgItemInt.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ItemConfigInt
	{
		String name();

		int type() default TYPE_NORMAL;

		int defTest();

		int defCommerical();
	}

	/**
	 * Same as ItemConfigBoolean but yields a CfgItemLong.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ItemConfigLong
	{
		String name();

		int type() default TYPE_NORMAL;

		long defTest();

		long defCommerical();
	}

	/**
	 * Same as ItemConfigBoolean but yields a CfgItemString.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ItemConfigString
	{
		String name();

		int type() default TYPE_NORMAL;

		String defTest();

		String defCommerical();
	}

	/**
	 * Chooses which of each item's two defaults is used; set once in the constructor.
	 */
	private boolean mIsTest = false;

	private String mName;

	/**
	 * Checks the Int, Long, String and Boolean annotations in that order and builds an item from
	 * the first one present, so a field carrying several gets only the first. Returns null for a
	 * field with none. Building an item also registers it in mAllItems.
	 */
	private CfgItem buildItemByAnno( Field field )
	{
		CfgItem item = null;
		ItemConfigInt anno = field.getAnnotation( ItemConfigInt.class );
		if ( anno != null )
		{
			item = newItem( anno.name(), anno.type(), anno.defTest(), anno.defCommerical() );
			return item;
		}
		ItemConfigLong annoLong = field.getAnnotation( ItemConfigLong.class );
		if ( annoLong != null )
		{
			item = newItem( annoLong.name(), annoLong.type(), annoLong.defTest(), annoLong.defCommerical() );
			return item;
		}
		ItemConfigString annoString = field.getAnnotation( ItemConfigString.class );
		if ( annoString != null )
		{
			item = newItem( annoString.name(), annoString.type(), annoString.defTest(), annoString.defCommerical() );
			return item;
		}

		ItemConfigBoolean annoBoolean = field.getAnnotation( ItemConfigBoolean.class );
		if ( annoBoolean != null )
		{
			item = newItem( annoBoolean.name(), annoBoolean.type(), annoBoolean.defTest(), annoBoolean.defCommerical() );
		}
		return item;
	}

	// Creates an item for every annotated field of obj and assigns it to that field
	protected void autoCreateItem( Object obj )
	{
		Class<? extends Object> cls = obj.getClass();
		// getDeclaredFields covers only the object's own class, not fields inherited from
		// superclasses.
		Field[] fields = cls.getDeclaredFields();
		final int flen = fields.length;
		for ( int i = 0; i < flen; i++ )
		{
			Field f = fields[i];
			CfgItem item = buildItemByAnno( f );
			if ( item != null )
			{
				ReflectUtil.setFieldValue( f, obj, item );
			}
		}
	}

	/**
	 * Multiplies a numeric field value by the OpType factor and returns it as a long. For example,
	 * 5 with OP_TYPE_MIN_MS gives 300000, and 1.5 with OP_TYPE_SEC_MS gives 1500, with any
	 * fraction cut off by the cast. A value of any other type is logged and gives 0.
	 */
	private long transValueByOpType( Object value, OpType opType )
	{
		long newValue = 0;
		if ( value instanceof Integer )
		{
			newValue = (Integer) value * opType.mMS;
		} else if ( value instanceof Long )
		{
			newValue = (Long) value * opType.mMS;
		} else if ( value instanceof Double )
		{
			newValue = (long) ( (Double) value * opType.mMS );
		} else if ( value instanceof Float )
		{
			newValue = (long) ( (Float) value * opType.mMS );
		} else
		{
			Trace.logE( COMP, MOD, "transValueByOpType wrong, val type {} not support", value.getClass().toString() );
		}
		return newValue;
	}

	/**
	 * String and Boolean items take the value as it is, so the field must hold that type. Int and
	 * long items get the OpType-scaled number, narrowed to int for CfgItemInt. Each set goes
	 * through the item's storage mode, so a TYPE_DEFAULT_MAX item is still capped at its default.
	 */
	private void updateItem( CfgItem item, Object value, OpType opType )
	{
		if ( item instanceof CfgItemString )
		{
			((CfgItemString) item).set( (String) value );
		} else if ( item instanceof CfgItemBoolean )
		{
			((CfgItemBoolean) item).set( (Boolean) value );
		} else if ( item instanceof CfgItemInt )
		{
			long newValue = transValueByOpType( value, opType );
			((CfgItemInt) item).set( (int) newValue );
		} else if ( item instanceof CfgItemLong )
		{
			long newValue = transValueByOpType( value, opType );
			((CfgItemLong) item).set( newValue );
		}
	}

	// Applies field values of obj whose SettingFileItemUpdate annotation targets this file and differs from defVal
	public void updateItems( Object obj )
	{
		if ( obj == null )
		{
			return;
		}

		Class<? extends Object> cls = obj.getClass();
		Field[] fields = cls.getDeclaredFields();
		final int flen = fields.length;
		for ( int i = 0; i < flen; i++ )
		{
			Field f = fields[i];
			SettingFileItemUpdate anno = f.getAnnotation( SettingFileItemUpdate.class );
			if ( anno == null )
				continue;
			// An empty fileName applies the field to every SettingFile; otherwise it must equal
			// this file's name.
			if ( !anno.fileName().isEmpty() && !anno.fileName().equals( getName() ) )
				continue;
			// Names without a registered item are skipped, so the items must be created before
			// this is called.
			CfgItem item = getItem( anno.name() );
			if ( item == null )
				continue;
			// The field's current value as text ("null" when null) is compared with the
			// annotation's defVal. A field still equal to that marker, for example value 0 with
			// defVal "0", is skipped and the stored setting is left alone.
			String newDefVal = getUpdateDefVal( f, obj );
			if ( anno.defVal().equals( newDefVal ) )
				continue;
			Object newValue = ReflectUtil.getFieldValue( f, obj );
			updateItem( item, newValue, anno.opType() );
		}
	}

	/**
	 * Deletes each registered item's key from storage, so later reads return the item's default;
	 * the items themselves stay registered.
	 */
	public void resetAllItems()
	{
		Collection<CfgItem> collection = mAllItems.values();
		for ( CfgItem cfgItem : collection )
		{
			cfgItem.reset();
		}
	}

	/**
	 * Base of every item: mName is the storage key, mType is the storage mode passed to the
	 * storer, and mIsTest chooses between the two defaults. As an inner class, each item uses its
	 * enclosing SettingFile's storage.
	 */
	private abstract class CfgItem
	{
		protected int mType;
		protected String mName;
		protected Object mDefaultTest;
		protected Object mDefaultCommerical;

		public void reset()
		{
			del( mName );
		}
	};

	private Object getDefaultValue( CfgItem item )
	{
		if ( mIsTest )
			return item.mDefaultTest;
		else
			return item.mDefaultCommerical;
	}

	private String getUpdateDefVal( Field field, Object obj )
	{
		Object defVal = ReflectUtil.getFieldValue( field, obj );
		return defVal == null ? "null" : String.valueOf( defVal );
	}

	/**
	 * Reads go through the storer with the item's default, so an absent key yields the test or the
	 * commercial default.
	 */
	private Object getValue( CfgItem item, int dataType )
	{
		Object defVal = getDefaultValue( item );
		return getValue( item.mName, item.mType, dataType, defVal );
	}

	private boolean setValue( CfgItem item, Object val, int dataType )
	{
		Object defVal = getDefaultValue( item );
		return setValue( item.mName, val, item.mType, dataType, defVal );
	}

	public CfgItem getItem( String itemName )
	{
		return mAllItems.get( itemName );
	}

	/**
	 * Keyed by item name. Creating a second item with the same name replaces the first entry here,
	 * while both objects still read and write the same key.
	 */
	private Map<String, CfgItem> mAllItems = new HashMap<String, CfgItem>();

	/**
	 * defVal is the test-mode default and defVal2 the default used otherwise. The item is
	 * registered before it is returned.
	 */
	public CfgItemBoolean newItem( String name, int type, boolean defVal, boolean defVal2 )
	{
		CfgItemBoolean ret = new CfgItemBoolean();
		ret.mName = name;
		ret.mType = type;
		ret.mDefaultTest = defVal;
		ret.mDefaultCommerical = defVal2;
		mAllItems.put( name, ret );
		return ret;
	}

	public CfgItemInt newItem( String name, int type, int defVal, int defVal2 )
	{
		CfgItemInt ret = new CfgItemInt();
		ret.mName = name;
		ret.mType = type;
		ret.mDefaultTest = defVal;
		ret.mDefaultCommerical = defVal2;
		mAllItems.put( name, ret );
		return ret;
	}

	public CfgItemLong newItem( String name, int type, long defVal, long defVal2 )
	{
		CfgItemLong ret = new CfgItemLong();
		ret.mName = name;
		ret.mType = type;
		ret.mDefaultTest = defVal;
		ret.mDefaultCommerical = defVal2;
		mAllItems.put( name, ret );
		return ret;

	}

	public CfgItemString newItem( String name, int type, String defVal, String defVal2 )
	{
		CfgItemString ret = new CfgItemString();
		ret.mName = name;
		ret.mType = type;
		ret.mDefaultTest = defVal;
		ret.mDefaultCommerical = defVal2;
		mAllItems.put( name, ret );
		return ret;

	}

	/**
	 * Stores an object as a JSON string through JSONParcel. No newItem overload creates this item
	 * type. get fills the given object from the stored JSON and returns false when the argument is
	 * null or nothing is stored.
	 */
	public class CfgItemJSONParcel extends CfgItem
	{
		private JSONParcel mParcel = new JSONParcel();

		public boolean get( JSONParcelableI jsonParcel )
		{
			if ( jsonParcel == null )
			{
				return false;
			}

			// With no stored value the default is returned, so a null default makes get return
			// false without touching jsonParcel.
			String json = (String) getValue( this, DATA_TYPE_STRING );
			if ( json != null )
			{
				mParcel.unmarsh( jsonParcel, json );
				return true;
			}
			return false;
		}

		public boolean set( JSONParcelableI jsonParcel )
		{

			if ( jsonParcel == null )
			{
				return false;
			}
			String json = mParcel.marsh( jsonParcel );
			return setValue( this, json, DATA_TYPE_STRING );
		}
	}

	public class CfgItemString extends CfgItem
	{

		public String get()
		{
			return (String) getValue( this, DATA_TYPE_STRING );
		}

		public boolean set( String val )
		{
			return setValue( this, val, DATA_TYPE_STRING );
		}
	}

	public class CfgItemBoolean extends CfgItem
	{

		/**
		 * Unboxes the storer's result, so an absent key needs a non-null Boolean default.
		 */
		public boolean get()
		{
			return (Boolean) getValue( this, DATA_TYPE_BOOL );
		}

		public boolean set( boolean val )
		{
			return setValue( this, val, DATA_TYPE_BOOL );
		}
	}

	public class CfgItemInt extends CfgItem
	{
		public int get()
		{
			return (Integer) getValue( this, DATA_TYPE_INT );
		}

		/**
		 * Reads, adds and writes back through set, so the storage mode applies. With 4 stored,
		 * inc(3) writes 7, but a TYPE_DEFAULT_MAX item whose default is 5 stores 5.
		 */
		public boolean inc( int val )
		{
			return set( get() + val );
		}

		public boolean set( int val )
		{
			return setValue( this, val, DATA_TYPE_INT );
		}
	}

	public class CfgItemLong extends CfgItem
	{

		public long get()
		{
			return (Long) getValue( this, DATA_TYPE_LONG );
		}

		/**
		 * Same as CfgItemInt.inc, with long arithmetic.
		 */
		public boolean inc( long val )
		{
			return set( get() + val );
		}

		public boolean set( long val )
		{
			return setValue( this, val, DATA_TYPE_LONG );
		}
	}
}
