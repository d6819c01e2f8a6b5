/*
 * Full-screen player for a rewarded video that is already downloaded to a local file. createIntent
 * packs the placement, the remote URL, the local URI and the ad into extras. onCreate unpacks
 * them, builds a VideoView and wires its listeners. Preparing starts playback and reports the
 * show, completion and errors are broadcast, and a tap broadcasts a click and also opens the ad's
 * target. onDestroy broadcasts close only when the activity is really finishing.
 */
package com.fenreria.sdk.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.EventReporter;
import com.fenreria.sdk.RewardVideoBeginEvent;
import com.fenreria.sdk.launch.IntentLauncher;
import com.fenreria.sdk.video.VideoAdEventReceiver;

/**
 * Plays a rewarded video from its cached file and broadcasts its events (showed, completed,
 * click, error, close) for VideoAdEventReceiver; a click opens the ad's target, back closes.
 */
public class RewardedVideoCacheActivity extends Activity {
    private static final String EXTRA_PLACEMENT = "placement";
    private static final String EXTRA_URL = "url";
    /**
     * This is the file that is actually played; EXTRA_URL holds only the remote URL, which is
     * passed along with every broadcast.
     */
    private static final String EXTRA_LOCAL_URI = "local_uri";
    private static final String EXTRA_AD = "ad";

    private AdvertData ad;
    private String url;

    /**
     * Null when there is no ad or no local file to play.
     */
    public static Intent createIntent(Context context, String placement, String extra, String style, String url,
                                      String localUri, String title, int skipTime, AdvertData ad) {
        // Without a local URI onCreate would have nothing to parse for the video, so no intent is
        // built.
        if (context == null || ad == null || localUri == null) {
            return null;
        }
        return new Intent(context, RewardedVideoCacheActivity.class)
                .putExtra(EXTRA_PLACEMENT, placement)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_LOCAL_URI, localUri)
                .putExtra(EXTRA_AD, ad);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = getIntent().getParcelableExtra(EXTRA_AD);
        url = getIntent().getStringExtra(EXTRA_URL);
        // Every listener below needs the ad, so without one the activity closes before any view is
        // set.
        if (ad == null) {
            finish();
            return;
        }
        final VideoView video = new VideoView(this);
        setContentView(video);
        video.setOnPreparedListener(mp -> {
            video.start();
            // The showed broadcast and the begin event fire on prepare, so they are sent only once
            // the file has loaded and playback has started.
            VideoAdEventReceiver.sendShowed(this, ad, url);
            EventReporter.report(new RewardVideoBeginEvent(ad.getSource(), ad.getCrid(),
                    getIntent().getStringExtra(EXTRA_PLACEMENT), ad.getSid()));
        });
        video.setOnCompletionListener(mp -> VideoAdEventReceiver.sendShowCompleted(this, ad, url));
        // Returning true marks the error as handled, so the VideoView neither shows its own error
        // dialog nor goes on to the completion listener.
        video.setOnErrorListener((mp, what, extra) -> {
            VideoAdEventReceiver.sendShowError(this, ad, url, what, "Video play error " + extra);
            finish();
            return true;
        });
        video.setOnClickListener(v -> {
            VideoAdEventReceiver.sendClick(this, ad, url);
            IntentLauncher.openAdTarget(this, ad);
        });
        video.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_LOCAL_URI)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real close (back, or finish after an error) from a teardown for a
        // configuration change, so a rotation does not broadcast close.
        if (ad != null && isFinishing()) {
            VideoAdEventReceiver.sendClose(this, ad, url);
        }
    }
}
