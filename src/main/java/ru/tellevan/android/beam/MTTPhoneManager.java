package ru.tellevan.android.beam;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

import ru.tellevan.android.beam.core.CodecsProfile;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneCoreImpl;
import ru.tellevan.android.beam.core.MTTPhoneCoreListener;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.library.R;
import ru.tellevan.android.beam.service.AudioState;

/**
 * Owns the phone core for the service. The core's iterate() runs every 20 ms on the main
 * thread, so the listener hears every core event there. The manager also loads the account from
 * the default preferences, rings while an incoming call waits and routes the call audio.
 */
public class MTTPhoneManager {

	/**
	 * The service: it hears the core's events and sets up the ringer before it plays.
	 */
	public interface MTTPhoneServiceListener extends MTTPhoneCoreListener {
		void onRingerPlayerCreated(MediaPlayer ringerPlayer);
	}

	private static final int ITERATE_PERIOD = 20;
	private static volatile MTTPhoneManager instance;

	private final Context mServiceContext;
	private final MTTPhoneServiceListener mListener;
	private final MTTPhoneCore mLc;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mRinger;
	private String lastLcStatusMessage;

	/**
	 * Rings while, and only while, the core has an incoming call waiting.
	 */
	private final Runnable mIterator = new Runnable() {
		@Override
		public void run() {
			mLc.iterate();
			if (instance == MTTPhoneManager.this) {
				if (mLc.isInComingInvitePending() && mRinger == null) {
					startRinging();
				} else if (!mLc.isInComingInvitePending() && mRinger != null) {
					stopRinging();
				}
				mHandler.postDelayed(this, ITERATE_PERIOD);
			}
		}
	};

	private MTTPhoneManager(Context serviceContext, MTTPhoneServiceListener listener) {
		mServiceContext = serviceContext;
		mListener = listener;
		mLc = new MTTPhoneCoreImpl(listener);
	}

	/**
	 * Creates the core, registers the stored account, reports the connection type and starts
	 * iterating. Does nothing while a manager exists.
	 */
	public static synchronized void createAndStart(Context serviceContext, MTTPhoneServiceListener listener) {
		if (instance == null) {
			instance = new MTTPhoneManager(serviceContext, listener);
			try {
				instance.initFromConf(serviceContext);
			} catch (MTTPhoneException e) {
				Log.d("CRI", "no account to register: " + e.getMessage());
			}
			listener.onConnectionTypeReceived(instance.getConnectionType());
			instance.mHandler.post(instance.mIterator);
		}
	}

	/**
	 * Stops iterating and ringing, then destroys the core, which reports GlobalOff.
	 */
	public static synchronized void destroy(Context context) {
		if (instance != null) {
			MTTPhoneManager manager = instance;
			instance = null;
			manager.mHandler.removeCallbacks(manager.mIterator);
			manager.stopRinging();
			manager.mLc.destroy();
		}
	}

	/**
	 * Null before createAndStart and after destroy.
	 */
	public static MTTPhoneManager getInstance() {
		return instance;
	}

	public static Maybe<MTTPhoneCore> getLc() {
		MTTPhoneManager manager = instance;
		return new Maybe<MTTPhoneCore>((manager == null) ? null : manager.mLc);
	}

	/**
	 * Registers the account found in the default preferences (user name, password, domain, and
	 * the proxy when the outbound proxy is enabled), after applying its codecs.
	 */
	public void initFromConf(Context context) throws MTTPhoneException {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		String userName = p.getString(context.getString(R.string.pref_username_key), "").trim();
		String domain = p.getString(context.getString(R.string.pref_domain_key), "").trim();
		if (userName.length() == 0 || domain.length() == 0) {
			throw new MTTPhoneConfigException("the account has no user name or domain");
		}
		String proxy = p.getBoolean(context.getString(R.string.pref_enable_outbound_proxy_key), false)
				? p.getString(context.getString(R.string.pref_proxy_key), "").trim() : "";
		initializePayloads();
		mLc.setDefaultProxyConfig(userName, p.getString(context.getString(R.string.pref_passwd_key), ""), domain, proxy);
	}

	/**
	 * Enables in the core every codec the preferences enable.
	 */
	public void initializePayloads() {
		CodecsProfile.activateMimesProfile(mServiceContext, 0);
	}

	public void routeAudioToSpeaker() {
		routeAudio(true);
	}

	public void routeAudioToReceiver() {
		routeAudio(false);
	}

	private void routeAudio(boolean speaker) {
		((AudioManager) mServiceContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speaker);
		mListener.onAudioStateChanged(speaker ? AudioState.SPEAKER : AudioState.EARPIECE);
	}

	public String getLastLcStatusMessage() {
		return lastLcStatusMessage;
	}

	public void setLastLcStatusMessage(String message) {
		lastLcStatusMessage = message;
	}

	/**
	 * 0 no network, 4 mobile, 2 any other.
	 */
	private int getConnectionType() {
		NetworkInfo info = ((ConnectivityManager) mServiceContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return (info.getType() == ConnectivityManager.TYPE_MOBILE) ? 4 : 2;
	}

	/**
	 * The listener gives the player its sound before it is prepared.
	 */
	private void startRinging() {
		mRinger = new MediaPlayer();
		mListener.onRingerPlayerCreated(mRinger);
		mRinger.setAudioStreamType(AudioManager.STREAM_RING);
		mRinger.setLooping(true);
		try {
			mRinger.prepare();
			mRinger.start();
		} catch (IOException e) {
			Log.e("CRI", "cannot play the ringtone", e);
		}
	}

	private void stopRinging() {
		if (mRinger != null) {
			mRinger.release();
			mRinger = null;
		}
	}
}
