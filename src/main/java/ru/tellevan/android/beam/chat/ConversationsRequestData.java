package ru.tellevan.android.beam.chat;

import android.content.Context;

/**
 * What a conversations load needs: the context and the uri of the current user.
 */
public class ConversationsRequestData {
	private final Context context;
	private final String userUri;

	public ConversationsRequestData(Context context, String userUri) {
		this.context = context;
		this.userUri = userUri;
	}

	public Context getContext() {
		return context;
	}
}
