/*
 * Keeps an ordered list of favourite phone ids in a private SharedPreferences file as numbered key
 * pairs. Each slot n holds a phone id under PREFS_FAV_PHONE_ID plus n and a contact lookup key
 * under PREFS_FAV_LOOKUP_KEY_ID plus n, and slots 1 to the stored count are in use. addNumber
 * appends, removeNumber shifts later slots down, and the getters read a slot by its 1-based
 * position. Every method reopens the preferences, so instances share state only through that file.
 */
package ru.tellevan.android.beam;

import android.content.Context;
import android.content.SharedPreferences;

public class FavoriteContactNumberClass {    
	
    private static final String PREFS_FAV_PHONE_ID = "FavoritePhoneId";
    private static final String PREFS_FAV_LOOKUP_KEY_ID = "FavoriteContactId";
    private static final String PREFS_FAV_COUNT = "FavoriteCount";
    private static final String PREFS_NAME = "FavoritePrefsFile";    
    private Context              mContext;
    private SupportForContactAPIClass mContact;
	
    public FavoriteContactNumberClass(Context context)
    {
    	mContext = context;
    	mContact = new SupportForContactAPIClass(context);
    }
    
	public void addNumber(long phoneIDLong) 
	{
		// Mode 0 is Context.MODE_PRIVATE. The new slot is count + 1, so with 2 favourites the id
		// goes under PREFS_FAV_PHONE_ID + "3" and the count becomes 3; no duplicate check is made.
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		
		int currentFavCount = settings.getInt(PREFS_FAV_COUNT, 0) + 1;								    
		String newPhoneId = PREFS_FAV_PHONE_ID + String.valueOf(currentFavCount);				    
		String newLookUpKeyId = PREFS_FAV_LOOKUP_KEY_ID + String.valueOf(currentFavCount);
		    
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(newPhoneId, phoneIDLong);
		String conactLookUpKeyId = mContact.getLookUpKeyIdFromPhoneId(phoneIDLong);
		editor.putString(newLookUpKeyId, conactLookUpKeyId);				    
		editor.putInt(PREFS_FAV_COUNT, currentFavCount);
		editor.commit();
	}   
	
	public boolean isNumberFavorite(long phoneIDLong) 
	{
		boolean isFavNumber = true;		
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		int currentFavCount = settings.getInt(PREFS_FAV_COUNT, 0);								    						
		if (currentFavCount > 0)
		{							
			for (int i = 0; i < currentFavCount; ++i)
			{
				// Slots are 1-based, so index i reads key suffix i+1, and a missing slot reads as
				// -1.
				String getPhoneId = PREFS_FAV_PHONE_ID + String.valueOf(i+1);
				long storedPhoneIDLong = settings.getLong(getPhoneId, -1);
				if (phoneIDLong == storedPhoneIDLong)
				{
					isFavNumber = false;
					break;
				}
			}
		}		
		return isFavNumber;
	}
	
	public long getPhoneId(int nPosition) 
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		String getPhoneId = PREFS_FAV_PHONE_ID + String.valueOf(nPosition);
		// Returns -1 when the position holds no stored id, such as a position never written.
		long phoneId = settings.getLong(getPhoneId, -1);
		return phoneId;
	}	
	
	public String getLookUpKeyId(int nPosition) 
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		String getLookUpKeyId = PREFS_FAV_LOOKUP_KEY_ID + String.valueOf(nPosition);
		// Returns null when no lookup key was stored at this position.
		String phoneId = settings.getString(getLookUpKeyId, null);
		return phoneId;
	}
		
	public int getCount() 
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		String getCount = PREFS_FAV_COUNT;
		int count = settings.getInt(getCount, 0);
		return count;
	}
	
	// Pushes the following entries up the list to fill the removed position
	public void removeNumber(int position) 
	{		
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();		
		int currentFavCount = settings.getInt(PREFS_FAV_COUNT, 0);
		// Each slot from position up to count - 1 takes the values of the slot after it. With
		// count 3 and position 1, slot 1 gets slot 2, slot 2 gets slot 3, and the count drops to
		// 2; the old slot 3 stays in the file but lies past the count, so nothing reads it.
		for (int i = position; i < currentFavCount; ++i)
		{
			String newPhoneId = PREFS_FAV_PHONE_ID + String.valueOf(i);				    
			String getPhoneId = PREFS_FAV_PHONE_ID + String.valueOf(i+1);				    
			long oldValueId = settings.getLong(getPhoneId, -1);						
			editor.putLong(newPhoneId, oldValueId);			
				    
			String newLookUpKeyId = PREFS_FAV_LOOKUP_KEY_ID + String.valueOf(i);								
			String getLookUpKeyId = PREFS_FAV_LOOKUP_KEY_ID + String.valueOf(i+1);				    			
			String oldValueContactId = settings.getString(getLookUpKeyId, null);						
			editor.putString(newLookUpKeyId, oldValueContactId);						
		}
		currentFavCount--;		
		editor.putInt(PREFS_FAV_COUNT, currentFavCount);		
		editor.commit();				
	}
	
	public int getOrderIdFromPhoneId(long phoneId)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		int orderId = -1;
		int currentFavCount = settings.getInt(PREFS_FAV_COUNT, 0);		
		// Returns the first 1-based slot holding phoneId, or -1 when none does.
		for(int i = 1; i <= currentFavCount; ++i)
		{
			String strNewPhoneId = PREFS_FAV_PHONE_ID + String.valueOf(i);				    
			long newPhoneId = settings.getLong(strNewPhoneId, -1);		
			if (newPhoneId == phoneId)
			{
				orderId = i;
				break;
			}
		}
		return orderId;
	}
	
	public void removeAllNumbers() 
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();		
		// Only the count is reset; old slot keys stay past the count until addNumber overwrites
		// them from slot 1.
		editor.putInt(PREFS_FAV_COUNT, 0);
		editor.commit();
	}
	
}
