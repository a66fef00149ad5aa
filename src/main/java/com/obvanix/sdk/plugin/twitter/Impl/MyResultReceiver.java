/*
 * Forwards Twitter tweet-composer broadcasts to a statically held share callback: an upload
 * success reports code 0 with the tweet id, an upload failure or a cancellation reports code 1.
 */
package com.obvanix.sdk.plugin.twitter.Impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvanix.utils.CallBack.OnShareCallback;

public class MyResultReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is shared by every receiver instance and must be set before a broadcast
	 * arrives.
	 */
	public static OnShareCallback mCallback;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Without a callback the broadcast is only logged and dropped.
		if (mCallback==null) {
			Log.e("Twiiter","MyResultReceiver ,share callback is null");
			return;
		}

		if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
			// getLong yields 0 when the extra is absent.
			Long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
			mCallback.onSuccess(0,"分享成功："+tweetId);
		}
		else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
			Intent retryIntent = (Intent) intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
			mCallback.onFailed(1,"分享失败");
		}else if("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
			mCallback.onCancel(1,"分享取消");

		}

	}

}
