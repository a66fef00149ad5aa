/*
 * Stand-in for Twitter Kit's tweet composer (com.twitter.sdk.android.tweetcomposer.ComposerActivity; cannot
 * be had here). Opened with a session, text and image, it posts the tweet at once (the player taps Tweet)
 * and, as Twitter Kit's upload service does, broadcasts UPLOAD_SUCCESS with the tweet id, or UPLOAD_FAILURE
 * when there is no session; the tweets it posted are kept in memory.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.List;

public class ComposerActivity extends Activity {

    /** Text of each tweet posted. */
    public static final List<String> posted = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent().setPackage(getPackageName());
        if (getIntent().getStringExtra("token") == null) {
            intent.setAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE")
                    .putExtra("EXTRA_RETRY_INTENT", getIntent());
        } else {
            long tweetId;
            synchronized (posted) {
                posted.add(getIntent().getStringExtra("text"));
                tweetId = posted.size();
            }
            intent.setAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").putExtra("EXTRA_TWEET_ID", tweetId);
        }
        sendBroadcast(intent);
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri image;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(context, ComposerActivity.class).putExtra("text", text).putExtra("image", image);
            if (session != null) {
                intent.putExtra("token", session.getAuthToken().token);
            }
            return intent;
        }
    }
}
