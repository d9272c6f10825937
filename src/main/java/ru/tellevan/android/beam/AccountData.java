/*
 * Keeps each phone account's settings and moves them between storage places. An AccountData
 * instance holds one account's values in two maps, strings and booleans, keyed by preference keys
 * read from string resources. The static helpers copy these values between the default
 * SharedPreferences, which hold the current account's editable settings, and the account records
 * of the MTTPhoneCore returned by MTTPhoneManager.getLc(). Values are written to the core as text
 * with getParam and read back with StringConstructor. keysString and keysBoolean decide which keys
 * are copied, and the password always travels separately from those lists. The current account id
 * is an int in the default preferences, and the core's lowest account id gets special treatment in
 * the "protected" helpers.
 */
package ru.tellevan.android.beam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.library.R;
import ru.tellevan.android.system.StringConstructor;

/**
 * Instances are plain holders filled by the static loaders below; nothing here is persisted until
 * saveAccountData or setAccountDataToPreferences is called.
 */
public class AccountData {
	
	/**
	 * Returned by getSecondAccountId when fewer than two account ids exist.
	 */
	static final int DEFAULT_ACCOUNT_ID = -1; 

	
	/**
	 * getDefaultAccountData writes the same literal as the default username.
	 */
	public static final String EMPTY_LOGIN = "883140*********";
	static final boolean ORIENTATION_IS_FIXED_DEFAULT = true;
	int id;
	/**
	 * Keys are resource strings; lookups for keys never set return null rather than a default.
	 */
	HashMap<String, Boolean> keysValuesBoolean = new HashMap<String, Boolean>();
	HashMap<String, String> keysValuesString = new HashMap<String, String>();

	
	/**
	 * Stores the caller's map reference itself, so later changes by the caller show up here and
	 * the other way round.
	 */
	public void setKeysValuesBoolean(HashMap<String, Boolean> keysValuesBoolean) {
		this.keysValuesBoolean = keysValuesBoolean;
	}
	
	public void setKeysValuesString(HashMap<String, String> keysValuesString) {
		this.keysValuesString = keysValuesString;
	}	
	
	

	/**
	 * Reads the default preferences, so it checks the current account's editable values; blank or
	 * whitespace-only values count as missing. For example, a login with no password returns
	 * noPassword, and both present returns null.
	 */
	public static String emptyLoginOrPasswordErrorMessage(Context c, String noLoginPassword, String noLogin, String noPassword){
		SharedPreferences p=defaultPreferences(c);
		Boolean hasLogin=accountHasLogin(c,p);
		Boolean hasPassword=accountHasPassword(c,p);
		// When neither value is present, control skips this block and falls through to
		// noLoginPassword.
		if((hasLogin || hasPassword))
		{
			if(!hasLogin)
				return noLogin;
			if(!hasPassword)
				return noPassword;
			return null;
		}
		return noLoginPassword;
	}

	/**
	 * The context is not used; the result is the smallest id the core reports, or -1 when the core
	 * is unavailable or has no accounts.
	 */
	public static int	getProtectedYoumagicAccountId(Context context)
	{
		return lowestNumber(getAllAccountIds());
	}

	/**
	 * Null and empty arrays both give -1; otherwise it is a linear scan, for example {5, 2, 9}
	 * gives 2.
	 */
	private static int lowestNumber(int[] number){
		int result;
		int l;
		if(number==null)
			l=0;
		else
			l=number.length;
		if(l==0)
			result=-1;
		else
			result=number[0];
		for(int i=1;i<l;i++){
			if(number[i]<result)
				result=number[i];
		}
		return result;
	}
	
	
	/**
	 * Returns null when the core is unavailable, so callers must check for null before using the
	 * result.
	 */
	public static int[] getAllAccountIds(){
		int[] ids=null;
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			ids=mcMaybe.getValue().getListAccount();
		}
		return ids;
	}

	/**
	 * True when no account id in the core is smaller than the current id. With ids {3, 7}, current
	 * 3 gives true and current 7 gives false. It gives false only when the core is unavailable or
	 * returns null; an empty array gives true.
	 */
	public static
	Boolean currentAccountIsProtectedYouMagic(Context context)
	{
		int[] ids=null;
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if ( mcMaybe.hasValue() )
		{
			ids=mcMaybe.getValue().getListAccount();
		}
		return ids==null? false : idIsLowest(getCurrentAccountId(context), ids);
	}
	
	/**
	 * Ties count as lowest, and an id missing from the array but smaller than all of its entries
	 * also returns true.
	 */
	private static
	boolean	idIsLowest(int id, int[] ids)
	{
		boolean isLowest= true;
		for (int currentId : ids)
		{
			if ( currentId < id )
			{
				isLowest= false;
				break;
			}
		}
		return isLowest;
	}

	/**
	 * Gives 0 both when the core is unavailable and when it returns a null list.
	 */
	public static int getNumberOfAccounts()
	{
		int number=0;
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if ( mcMaybe.hasValue() )
		{
			int[] ids=mcMaybe.getValue().getListAccount();
			if(ids!=null)
				number=ids.length;
		}
		return number;
	}

	/**
	 * Builds one AccountItem per core id, in the order getListAccount returns them, passing the
	 * raw serialized data and the active id. The list is empty when there is no manager instance,
	 * no core, or no id list.
	 */
	public static List<AccountItem> getAccountDatasFromBD(Context c) {
		List<AccountItem> items= new ArrayList<AccountItem>();
		int activeId= getCurrentAccountId(c);
		if ( MTTPhoneManager.getInstance()!=null )
		{
			Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
			if (mcMaybe.hasValue())
			{
				int[] listId= mcMaybe.getValue().getListAccount();
				if (listId != null)
				{
					for (int i=0; i < listId.length; i++)
					{
						String data= mcMaybe.getValue().getAccountData(listId[i]);
						AccountItem item= new AccountItem(data, activeId, c);
						items.add(item);
					}
				}
			}
		}
		return items;
	}

    /**
     * These accessors read only the in-memory map and return null if the key was never loaded.
     */
    public String getAccountName(Context context){
		return keysValuesString.get(context.getString(R.string.pref_account_name_key));
	}	
	public String getUsername(Context context){
		return keysValuesString.get(context.getString(R.string.pref_username_key));
	}	
	public String getPassword(Context context){
		return keysValuesString.get(context.getString(R.string.pref_passwd_key));
	}	
	public String getDomain(Context context){
		return keysValuesString.get(context.getString(R.string.pref_domain_key));
	}

	public void setAccountName(Context context,String name){
		keysValuesString.put(context.getString(R.string.pref_account_name_key), name);
	}	
	public void setUsername(Context context,String username){
		keysValuesString.put(context.getString(R.string.pref_username_key), username);
	}	
	public void setPassword(Context context,String password){
		keysValuesString.put(context.getString(R.string.pref_passwd_key), password);
	}	
	public void setDomain(Context context,String domain){
		keysValuesString.put(context.getString(R.string.pref_domain_key), domain);
	}

    /**
     * Without a manager instance or core this returns true, so callers treat the name as taken.
     */
    public static Boolean alreadyHaveAccountWithThisName(String name, int currentId) {
    	boolean res= true;
		if ( MTTPhoneManager.getInstance()!=null )
		{
			Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
			if (mcMaybe.hasValue())
			{
				int id= mcMaybe.getValue().searchAccount(name);
				// A search result of 0 or of the caller's own id counts as no clash. For example,
				// renaming account 4 to a name held by 4 returns false, and a name held by 6
				// returns true.
				res= id == currentId  || id == 0 ? false : true;
			}
		}
		return res;
	}

	/**
	 * Reads from the core record, not from the default preferences.
	 */
	public static AccountData getCurrentAccountData(Context context){
		int id = getCurrentAccountId(context);
		return loadAccountData(id, context);
	}
	
	
	/**
	 * Checks the default preferences, which hold the current account's editable values.
	 */
	public static Boolean currentAccountHasLoginAndPasswordInfo(Context c){
		return accountHasLoginAndPasswordInfo(c, defaultPreferences(c));
	}
	

	/**
	 * Checks the separate preferences file named for this id, not the core record.
	 */
	public static Boolean accountHasLoginAndPasswordInfo(Context c,int id){
		return accountHasLoginAndPasswordInfo(c, sharedPreferencesForId(id, c));
	}
	
	public static Boolean accountHasLoginAndPasswordInfo(Context c,SharedPreferences p){
		return accountHasLogin(c, p) && accountHasPassword(c, p);
	}	
	
	/**
	 * A missing key reads as "", and trimming makes whitespace-only values count as absent; the
	 * same holds for the password check below.
	 */
	public static Boolean accountHasLogin(Context c,SharedPreferences p){
		return p.getString(c.getString(R.string.pref_username_key), "").trim().length()>0;
	}	
	public static Boolean accountHasPassword(Context c,SharedPreferences p){
		return p.getString(c.getString(R.string.pref_passwd_key), "").trim().length()>0;
	}

	/**
	 * The id stored inside the preferences is ignored; the data is saved under whatever id is
	 * currently marked current.
	 */
	public static void updateCurrentAccountDataFromPreferences(Context c) {
		AccountData d = loadAccountDataFromDefaultPreferences(c);
		int id = getCurrentAccountId(c);
		saveAccountData(id,d,c);
	}

	/**
	 * A null name keeps the stored name, but login, password and domain are always overwritten.
	 * The core record is saved first, then the same object is written to the default preferences
	 * so the two stay in step.
	 */
	public static void updateCurrentAccountWithNewLoginPasswordAndDomain(Context context, String name, String login,
			String password, String domain) {
		int id = getCurrentAccountId(context);
		AccountData ad = loadAccountData(id, context);
		if(name!=null)
			ad.setAccountName(context, name);
		ad.setUsername(context, login);
		ad.setPassword(context, password);
		ad.setDomain(context, domain);		
		saveAccountData(id, ad, context);
		setAccountDataToPreferences(ad, context);
	}
	
	/**
	 * Defaults to 0 when no current id has ever been stored.
	 */
	public static int getCurrentAccountId(Context c){
		return defaultPreferences(c).getInt(c.getString(R.string.pref_current_account_id_key), 0);
	}




	/**
	 * Compares the stored domain with the same domain literal that getDefaultAccountData and the
	 * saveNew helpers write.
	 */
	public static boolean currentAccountIsYoumagicByDomain(Context context) {
		int id = getCurrentAccountId(context);
		AccountData ad = loadAccountData(id, context);

		return ad.getValueString(context.getString(R.string.pref_domain_key)).equals("beamvoip.tellevan.ru");
	}

	/**
	 * Seeds two running values from the first two ids, then moves the running lowest into secondId
	 * whenever a smaller id appears. For example, {9, 5, 2} starts as second 9 and lowest 5, then
	 * 2 shifts this to second 5 and lowest 2, so it returns 5.
	 */
	public static
	int getSecondAccountId(Context context)
	{
		int secondId= DEFAULT_ACCOUNT_ID;
		int[] ids= getAllAccountIds();
		if (ids != null  &&  ids.length > 1)
		{
			int l=ids.length;
			// The larger of the first two ids seeds secondId and the smaller seeds the running
			// lowest.
			Boolean firstIdBigger=ids[1]>ids[0];
            int youmagicId;
            if(firstIdBigger){
                secondId=ids[1];
                youmagicId=ids[0];
            }else{
                secondId=ids[0];
                youmagicId=ids[1];
            }
            // The scan runs only when there are more than two ids.
            if(l>2){
                for(int i=1;i<l;i++){
                	if(ids[i]<youmagicId){
                        secondId=youmagicId;
                        youmagicId=ids[i];
                    }
                }
            }

		}
		return secondId;
	}

	/**
	 * commit writes synchronously, so later reads see the new id.
	 */
	public static void setCurrentAccountId(int id, Context c){
		SharedPreferences.Editor editor=defaultPreferences(c).edit();
		editor.putInt(c.getString(R.string.pref_current_account_id_key), id);
		editor.commit();
	}

	/**
	 * Order matters: a core record is created under the default name, the full defaults are saved
	 * over that id, the id is made current, and then the preferences are filled and the manager
	 * reinitialized. When the core is unavailable the id is -1, the save step does nothing, and -1
	 * is stored as current.
	 */
	public static void initializeAccountsSystem(Context c) {
		AccountData d=getDefaultAccountData(c);
		int firstAccountId=saveNewEmptyNamedAccountDataToBD(d.getAccountName(c),c);
		saveAccountData(firstAccountId, d, c);
		setCurrentAccountId(firstAccountId, c);
		setAccountDataToPreferencesAndInit(d, c);
	}

	/**
	 * Logs every listed key with tag "CRI"; a key absent from the maps prints "null".
	 */
	public static void printAccountData(AccountData data,Context c) {
		String[] booleanKeys=keysBoolean(c);
		String[] stringsKeys=keysString(c);
		int l1=booleanKeys.length;
		int l2=stringsKeys.length;
		for(int i=0;i<l1;i++)
			{
				Log.d("CRI", "print account data field:"+booleanKeys[i]+"  value:"+data.getValueBoolean(booleanKeys[i]));
			}
		for(int i=0;i<l2;i++)
			{
				Log.d("CRI", "print account data field:"+stringsKeys[i]+"  value:"+data.getValueString(stringsKeys[i]));
			}
	}

	/**
	 * loadAccountData(int, Context) starts from this object and then overwrites every key in
	 * keysString and keysBoolean, as well as the password. Only keys outside those lists keep the
	 * values set here.
	 */
	public static AccountData getDefaultAccountData(Context c) {
		AccountData defaultAccountData =new AccountData();
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_enable_outbound_proxy_key), false);
		
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_echo_canceller_calibration), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_echo_limiter_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_echo_cancellation_key), false);
		
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_autostart_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_speex8_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_speex16_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_speex32_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_ilbc_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_amr_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_gsm_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_pcmu_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_pcma_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_g722_key), true);		
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_silk24_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_silk16_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_silk12_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_silk8_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_opus24_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_opus16_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_opus12_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_codec_opus8_key), false);

		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_video_enable_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_video_use_front_camera_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_video_initiate_call_with_video_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_video_automatically_share_my_video_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_video_codec_h263_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_video_codec_h264_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_video_codec_mpeg4_key), false);
		
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_transport_udp_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_transport_tcp_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_transport_tls_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_transport_use_standard_ports_key), false);
		
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_ipv6_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_audio_soft_volume_key), false);
		
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_onlywifi_key), false);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_displaycodec_key), true);
		defaultAccountData.setKeyValueBoolean(c.getString(R.string.pref_new_orientation_fixed_key), true);
		
		// The account name and favourites group come from localized resources; the rest are
		// literals.
		defaultAccountData.setKeyValueString(c.getString(R.string.pref_account_name_key), c.getString(R.string.default_account_name));
		defaultAccountData.setKeyValueString(c.getString(R.string.pref_username_key), "883140*********");
		defaultAccountData.setKeyValueString(c.getString(R.string.pref_passwd_key), "");
		defaultAccountData.setKeyValueString(c.getString(R.string.pref_domain_key), "beamvoip.tellevan.ru");
		defaultAccountData.setKeyValueString(c.getString(R.string.pref_proxy_key), "");
		defaultAccountData.setKeyValueString(c.getString(R.string.pref_stun_server_key), "");
		defaultAccountData.setKeyValueString(c.getString(R.string.pref_favorites_group_key), c.getString(R.string.favorite_group));
		defaultAccountData.setKeyValueString(c.getString(R.string.pref_orientation_key), c.getString(R.string.pref_orientation_portrait_key));
		return defaultAccountData;
	}

	/**
	 * The preferences are written before the manager is reinitialized from configuration.
	 */
	public static void setAccountDataToPreferencesAndInit(AccountData d,Context c) {
		setAccountDataToPreferences(d, c);
		updateSystemConfigurationFromDefaultPreferences(c);
	}

	/**
	 * Does nothing when no manager instance exists; MTTPhoneException from initFromConf is caught
	 * and dropped.
	 */
	public static void updateSystemConfigurationFromDefaultPreferences(Context c) {
		try{
			MTTPhoneManager mm=MTTPhoneManager.getInstance();
			if(mm!=null)
				mm.initFromConf(c);
		}catch(MTTPhoneException e){
			// configuration errors are ignored
		}
		
	}

	/**
	 * Only removes the core record; the current id and the preferences are left unchanged.
	 */
	public static void deleteAccountDataFromBD(int id){
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			mcMaybe.getValue().deleteAccount(id);
		}
	}

	/**
	 * Uses the same rule as currentAccountIsProtectedYouMagic, but over AccountItems from the
	 * core. An empty list, including one caused by an unavailable core, gives true.
	 */
	public static boolean idIsProtectedYoumagic(int id, Context context) {
		List<AccountItem> datas=getAccountDatasFromBD(context);
		boolean isLowest=true;
		for(AccountItem currentData : datas){
			if(currentData.getId()<id){
				isLowest=false;
				break;
			}
		}
		return isLowest;
	}

	/**
	 * Changes only the in-memory object; the caller must save it for the change to persist.
	 */
	public static void eraseUsernameAndPasswordFromAccountData(AccountData d,Context c) {
		d.setKeyValueString(c.getString(R.string.pref_username_key), "");
		d.setKeyValueString(c.getString(R.string.pref_passwd_key), "");		
	}

	public static AccountData loadAccountDataFromDefaultPreferences(Context c) {
		return loadAccountData(defaultPreferences(c), c);
	}

	/**
	 * The file name is the resource prefix followed by the decimal id, so id 3 becomes the prefix
	 * with "3" appended.
	 */
	public static SharedPreferences sharedPreferencesForId(int id,Context c) {
		String preferenceName=c.getString(R.string.account_id_prefix)+id;
		return c.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Removes every key in that preferences file and commits synchronously.
	 */
	public static void clearSharedPreferences(SharedPreferences p) {
		SharedPreferences.Editor editor=p.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * The new account copies the current account's editable settings from the default preferences,
	 * with its name replaced, username and password blanked and the domain set to the fixed value.
	 * Returns -1 when the core is unavailable, otherwise whatever newAccount returns.
	 */
	public static int saveNewEmptyNamedAccountDataToBD(String name, Context c) {
		int id=-1;
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			AccountData ad = loadAccountData(defaultPreferences(c), c);//load account data from default preferences
			ad.setKeyValueString(c.getString(R.string.pref_account_name_key), name);
			ad.setKeyValueString(c.getString(R.string.pref_username_key), "");
			ad.setKeyValueString(c.getString(R.string.pref_domain_key), "beamvoip.tellevan.ru");
			ad.setKeyValueString(c.getString(R.string.pref_passwd_key), "");
			String param = ad.getParam(c);
			id=mcMaybe.getValue().newAccount(name, param);
		}
		return id;
	}


	/**
	 * getParam leaves out the password, so it reaches the core only through addAccountAddress.
	 * That call is made only when both username and domain are non-blank after trimming.
	 */
	public static int saveNewAccountDataToBD(String accountName, String username,
			String domain,String password, Context c) {
		int id=-1;
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			AccountData ad = loadAccountData(defaultPreferences(c), c);//load account data from default preferences
			ad.setKeyValueString(c.getString(R.string.pref_account_name_key), accountName);
			ad.setKeyValueString(c.getString(R.string.pref_username_key), username);
			ad.setKeyValueString(c.getString(R.string.pref_domain_key), domain);
			String param = ad.getParam(c);
			id=mcMaybe.getValue().newAccount(accountName, param);
			if (  username != null  &&  domain != null
					&&  username.trim().length() > 0  &&  domain.trim().length() > 0 )
			{
				mcMaybe.getValue().addAccountAddress(id, username, domain, password, accountName);
			}
		}
		return id;
	}



	public static SharedPreferences defaultPreferences(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	/**
	 * Updates only the account name key in the default preferences and commits synchronously.
	 */
	public static void saveNewAccountNameInPreferences(String name, Context c) {
		SharedPreferences p = defaultPreferences(c);
		SharedPreferences.Editor editor=p.edit();
		editor.putString(c.getString(R.string.pref_account_name_key), name);
		editor.commit();
	}

    /**
     * Same effect as setAccountName(Context, String), with the arguments in the other order.
     */
    public void setAccountName(String newName, Context c) {
        setKeyValueString(c.getString(R.string.pref_account_name_key), newName);
    }

    /**
     * Every string key and the password must be non-null in d, because each value is trimmed.
     * Every boolean key must be non-null too, because putBoolean unboxes it.
     */
    public static void setAccountDataToPreferences(AccountData d, Context c) {
		SharedPreferences p = defaultPreferences(c);
		SharedPreferences.Editor editor=p.edit();
		editor.putInt(c.getString(R.string.pref_account_id_key), d.getId());
		String[] keysString=keysString(c);
		for(String key : keysString){
			editor.putString(key, d.getValueString(key).trim());
		}
		// The password is not in keysString, so it is written separately.
		editor.putString(c.getString(R.string.pref_passwd_key), d.getValueString(c.getString(R.string.pref_passwd_key)).trim());
		String[] keysBoolean=keysBoolean(c);
		for(String key : keysBoolean){
			editor.putBoolean(key, d.getValueBoolean(key));
		}
		editor.commit();
	}

	/**
	 * Builds the text with StringConstructor: string keys, then boolean keys, then username and
	 * domain appended once more. The password is not included, since only keysString and
	 * keysBoolean are iterated.
	 */
	public String getParam(Context c) {
		String data = "";
		String[] keysString=keysString(c);
		for(String key : keysString){
			data = StringConstructor.addStringKey(data, key, getValueString(key));
		}
		String[] keysBoolean=keysBoolean(c);
		for(String key : keysBoolean){
			data = StringConstructor.addBooleanKey(data, key, getValueBoolean(key));
		}
		String uname = getValueString(c.getString(R.string.pref_username_key));
		data = StringConstructor.addStringKey(data, c.getString(R.string.pref_username_key), uname);
		String host = getValueString(c.getString(R.string.pref_domain_key));
		data = StringConstructor.addStringKey(data, c.getString(R.string.pref_domain_key), host);
		return data;
	}
	
	/**
	 * Does nothing when the core is unavailable. Otherwise it updates the record text and name
	 * first, then stores the address and password only when username and host are both non-blank.
	 */
	public static void saveAccountData(int id, AccountData d, Context c)
	{
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			String data = d.getParam(c);

			String uname= d.getValueString(c.getString(R.string.pref_username_key));
			String host= d.getValueString(c.getString(R.string.pref_domain_key));
			String pwd= d.getValueString(c.getString(R.string.pref_passwd_key));
			String dname= d.getValueString(c.getString(R.string.pref_account_name_key));

			mcMaybe.getValue().updateAccount(id, dname, data);

			if (  uname != null  &&  host != null
					&&  uname.trim().length() > 0  &&  host.trim().length() > 0 )
			{
				mcMaybe.getValue().addAccountAddress( id, uname, host, pwd, dname );
			}

		}
	}

	/**
	 * The id is set even when the core is unavailable. In that case data stays null,
	 * StringConstructor parses null for every key, and the password is stored as null. String keys
	 * missing from the data become "".
	 */
	public static AccountData loadAccountData(int id,Context c) {
		AccountData defaultData=getDefaultAccountData(c);
		String data=null;
		String pwd=null;
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			data = mcMaybe.getValue().getAccountData(id);
			pwd = mcMaybe.getValue().getAccountPassword(id);
			if (pwd==null)
				pwd= "";
		}
		// The id is stored before the keys are filled in, so the object keeps the requested id
		// whatever the parse returns.
		defaultData.setId(id);
		String val;
		String[] keysString=keysString(c);
		for(String key : keysString){
			val = StringConstructor.getStringFromKey(data, key);
			if(val==null)
				val="";
			defaultData.setKeyValueString(key, val);
		}
		defaultData.setKeyValueString(c.getString(R.string.pref_passwd_key), pwd);
		String[] keysBoolean=keysBoolean(c);
		for(String key : keysBoolean){
			boolean val_b = StringConstructor.getBooleanFromKey(data, key);
			defaultData.setKeyValueBoolean(key, val_b);
		}
		return defaultData;
	}

	/**
	 * Defaults differ from getDefaultAccountData: a missing id reads as 0, missing strings as "",
	 * and missing booleans as false.
	 */
	public static AccountData loadAccountData(SharedPreferences p, Context c) {
		AccountData loadedData = new AccountData();
		loadedData.setId(p.getInt(c.getString(R.string.pref_account_id_key), 0));
		
		String[] keysString=keysString(c);
		for(String key : keysString){
			loadedData.setKeyValueString(key, p.getString(key,""));
		}
		loadedData.setKeyValueString(c.getString(R.string.pref_passwd_key), p.getString(c.getString(R.string.pref_passwd_key),""));
	
		String[] keysBoolean=keysBoolean(c);
		for(String key : keysBoolean){
			loadedData.setKeyValueBoolean(key, p.getBoolean(key, false));
		}		
		return loadedData;
	}

	/**
	 * Rewrites each core record from its own parsed contents, passing it through getParam again;
	 * passwords and account addresses are not touched.
	 */
	public static void updateData(Context c) {
		Maybe<MTTPhoneCore> mcMaybe= MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			int[] listId=mcMaybe.getValue().getListAccount();
			if(listId!=null){
				for(int i=0;i<listId.length;i++){
					int id=listId[i];
					AccountData d=loadAccountData(id,c);
					String data = d.getParam(c);
					String dname = d.getValueString(c.getString(R.string.pref_account_name_key));
					mcMaybe.getValue().updateAccount(id, dname, data);
				}
			}
		}
	}
	
	/**
	 * This order is also the order in which getParam writes string keys; the password is
	 * deliberately left out of this list.
	 */
	public static String[] keysString(Context c){
		String[] keysString={
				c.getString(R.string.pref_account_name_key),
				c.getString(R.string.pref_username_key),
				c.getString(R.string.pref_domain_key),
				c.getString(R.string.pref_proxy_key),
				c.getString(R.string.pref_stun_server_key),
				c.getString(R.string.pref_favorites_group_key),
				c.getString(R.string.pref_orientation_key)
		};
		return keysString;
	}
	/**
	 * Builds a new array on each call; any boolean key missing here is neither copied nor
	 * serialized by the helpers above.
	 */
	public static String[] keysBoolean(Context c){
		String[] keysString={
				c.getString(R.string.pref_enable_outbound_proxy_key),
				c.getString(R.string.pref_echo_cancellation_key),
				c.getString(R.string.pref_echo_limiter_key),
				c.getString(R.string.pref_autostart_key)
				,
				c.getString(R.string.pref_codec_speex8_key),
				c.getString(R.string.pref_codec_speex16_key),
				c.getString(R.string.pref_codec_speex32_key),
				c.getString(R.string.pref_codec_ilbc_key),
				c.getString(R.string.pref_codec_amr_key),
				c.getString(R.string.pref_codec_gsm_key),
				c.getString(R.string.pref_codec_pcmu_key),
				c.getString(R.string.pref_codec_g722_key),
				c.getString(R.string.pref_codec_pcma_key),
				c.getString(R.string.pref_codec_silk24_key),
				c.getString(R.string.pref_codec_silk16_key),
				c.getString(R.string.pref_codec_silk12_key),
				c.getString(R.string.pref_codec_silk8_key),
				c.getString(R.string.pref_codec_opus24_key),
				c.getString(R.string.pref_codec_opus16_key),
				c.getString(R.string.pref_codec_opus12_key),
				c.getString(R.string.pref_codec_opus8_key)
				,
				c.getString(R.string.pref_video_enable_key),
				c.getString(R.string.pref_video_use_front_camera_key),
				c.getString(R.string.pref_video_initiate_call_with_video_key),
				c.getString(R.string.pref_video_automatically_share_my_video_key),
				c.getString(R.string.pref_video_codec_h263_key),
				c.getString(R.string.pref_video_codec_h264_key),
				c.getString(R.string.pref_video_codec_mpeg4_key)
				,
				c.getString(R.string.pref_transport_udp_key),
				c.getString(R.string.pref_transport_tcp_key),
				c.getString(R.string.pref_transport_tls_key),
				c.getString(R.string.pref_transport_use_standard_ports_key)
				,
				c.getString(R.string.pref_ipv6_key),
				c.getString(R.string.pref_audio_soft_volume_key)
				,
				c.getString(R.string.pref_new_orientation_fixed_key)
				,
				c.getString(R.string.pref_onlywifi_key)
				,
				c.getString(R.string.pref_displaycodec_key)
		};
		return keysString;
	}
	
	/**
	 * Set by the loaders; setAccountDataToPreferences writes it under the account id key.
	 */
	public void setId(int id){
		this.id=id;
	}
	
	public int getId(){
		return this.id;
	}

	public void setKeyValueString(String key,String value) {
		keysValuesString.put(key, value);
	}
	public void setKeyValueBoolean(String key,Boolean value) {
		keysValuesBoolean.put(key, value);
	}	

	/**
	 * Returns null for keys never set; callers such as getParam and the trim calls depend on the
	 * loaders having filled every listed key.
	 */
	public String getValueString(String key){
		return keysValuesString.get(key);
	}
	/**
	 * Returns a Boolean, which is null for an unset key; putBoolean unboxing a null value would
	 * throw.
	 */
	public Boolean getValueBoolean(String key){
		return keysValuesBoolean.get(key);
	}
	

}
