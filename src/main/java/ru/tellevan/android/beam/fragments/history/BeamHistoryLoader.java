/*
 * Loads the grouped call history off the main thread and caches the last non-null result,
 * delivering it at once on later starts. A content observer registered in the constructor reruns
 * the load whenever contacts change, so names and types are refreshed; onReset unregisters it.
 */
package ru.tellevan.android.beam.fragments.history;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

public class BeamHistoryLoader extends AsyncTaskLoader<List<BeamHistoryItem>> {

	/**
	 * Set only by deliverResult with non-null data.
	 */
	private List<BeamHistoryItem> mHistoryItems;
	private Context mContext;

	public BeamHistoryLoader(Context context) {
		super(context);
		mContext = context;

		mContext.getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, mObserver);
	}

	/**
	 * Callbacks run on the main looper; any change, self-made or not, forces a full reload through
	 * getCallListGrouped.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			forceLoad();
		}
	};

	@Override
	protected void onStartLoading() {
		if (mHistoryItems != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mHistoryItems);
		} else {
			// Otherwise start loading
			forceLoad();
		}
	}

	/**
	 * A null result is dropped, keeping the previous list cached and sending nothing to the
	 * receiver.
	 */
	@Override
	public void deliverResult(List<BeamHistoryItem> data) {
		if (data != null) {
			mHistoryItems = data;
			super.deliverResult(data);
		}
	}

	@Override
	public List<BeamHistoryItem> loadInBackground() {
		return BeamHistoryUtil.getCallListGrouped(mContext);
	}

	/**
	 * Unregisters the constructor's observer; the cached list is not cleared here.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		mContext.getContentResolver().unregisterContentObserver(mObserver);
	}
}
