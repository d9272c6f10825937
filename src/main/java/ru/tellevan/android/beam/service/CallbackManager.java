/*
 * Relays phone-core events to every registered callback on the handler's thread, and is itself an
 * IServiceCallback. A caller hands an event to the singleton, which posts a Runnable. When the
 * Runnable runs, it walks the static key table and calls the same method on each stored callback.
 * registerCallback fills that shared table and unregisterCallback empties it, so registering
 * before or after an event is dispatched decides who hears it.
 */
package ru.tellevan.android.beam.service;

import android.os.Handler;

import java.util.Enumeration;
import java.util.Hashtable;

import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneChatRoom;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneFriend;

public class CallbackManager implements IServiceCallback {
	/**
	 * Built when the class is initialized, so its Handler binds to the Looper of whichever thread
	 * first touches the class; Android throws there if that thread has no Looper.
	 */
	private static CallbackManager instance = new CallbackManager();
	/**
	 * Static and keyed by caller-chosen strings; putting an existing key replaces its callback,
	 * and Hashtable rejects a null key or callback with NullPointerException.
	 */
	private static Hashtable<String, IServiceCallback> mCallback = new Hashtable<String, IServiceCallback>();
	private Handler mHandler = new Handler();
	
	/**
	 * Private so the static instance stays the only dispatcher.
	 */
	private CallbackManager(){}
	
	public static CallbackManager getInstance(){
		return instance;
	}
	
	public static void registerCallback(String key, IServiceCallback cb){
		mCallback.put(key, cb);
	}
	
	public static void unregisterCallback(String key){
		mCallback.remove(key);
	}
	
	@Override
	public void changeRegistrationState(final boolean isReg) {
		// Posting makes delivery asynchronous: this returns at once, and the callback set is read
		// only when the Runnable later runs, so a callback registered in between also receives the
		// event.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					// Each key is looked up again to get its callback; listeners run one after
					// another in the table's enumeration order, which is not registration order.
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.changeRegistrationState(isReg);
				}
			}
		});
	}

	@Override
	public void onConnectionTypeReceived(final int type) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onConnectionTypeReceived(type);
				}
			}
		});
	}

	@Override
	public void onGlobalStateChanged(final MTTPhoneCore.GlobalState state) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onGlobalStateChanged(state);
				}
			}
		});
	}

	@Override
	public void onRegistrationStateChanged(final MTTPhoneCore.RegistrationState state, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onRegistrationStateChanged(state, message);
				}
			}
		});
	}

	@Override
	public void onCallStateChanged(final MTTPhoneCall call, final MTTPhoneCall.State state, final String message) {
		// call, state and message are final so the Runnable can carry them to the later delivery
		// on the handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onCallStateChanged(call, state, message);
				}
			}
		});
	}

	@Override
	public void onDisplayStatus(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onDisplayStatus(message);
				}
			}
		});
	}

	@Override
	public void onTextReceived(final MTTPhoneCore lc, final MTTPhoneChatRoom cr, final MTTPhoneAddress from, final String message) {
		// All four arguments pass unchanged to each listener, so every listener gets the same
		// chat-room and address objects.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onTextReceived(lc, cr, from, message);
				}
			}
		});
	}

	@Override
	public void onWrongDestinationAddress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onWrongDestinationAddress();
				}
			}
		});
	}

	@Override
	public void onCannotGetCallParameters() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onCannotGetCallParameters();
				}
			}
		});
	}

	@Override
	public void onAlreadyInCall() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onAlreadyInCall();
				}
			}
		});
	}

	@Override
	public void onAudioStateChanged(final AudioState state) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.onAudioStateChanged(state);
				}
			}
		});
	}

	@Override
	public void notifyPresenceReceived(final MTTPhoneCore lc, final MTTPhoneFriend lf) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Enumeration<String> e = mCallback.keys();
				// As with every event here, a listener that throws stops delivery to the listeners
				// after it, because nothing inside the loop catches the exception.
				while (e.hasMoreElements()) {
					IServiceCallback cb = mCallback.get(e.nextElement());
					cb.notifyPresenceReceived(lc, lf);
				}
			}
		});
	}
}
