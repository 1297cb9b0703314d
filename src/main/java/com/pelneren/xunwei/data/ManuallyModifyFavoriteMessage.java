/*
 * Carries a flavor id and a favorite flag; the constructor takes the flag first, then the id.
 */
package com.pelneren.xunwei.data;

public class ManuallyModifyFavoriteMessage{
	long flavorId;
	boolean isFavorite;
	public ManuallyModifyFavoriteMessage(boolean isF, long id)
	{
		flavorId = id;
		isFavorite = isF;
	}
	public long getFlavorId()
	{
		return flavorId;
	}
	public boolean isFavorite()
	{
		return isFavorite;
	}
	
}
