/*
 * A MediaPlayer that listens to its own completion and prepared events, forwarding them through
 * its own callback interfaces, and chains a following player. Below Jelly Bean, which lacks the
 * platform's setNextMediaPlayer, onCompletion starts the next player itself; on newer versions the
 * platform handles it. It also records the last Uri given to setDataSource and keeps a prepared
 * flag that callers set.
 */
package com.dorvania.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;

@SuppressLint("NewApi")
public class CompatMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private boolean mCompatMode = true;
    private MediaPlayer mNextPlayer;
    private Uri mCurrentUri;
    private OnMyPreparedListener onMyPreparedListener;

	private OnMyCompletionListener onMyCompletionListener;
	private boolean prepared;

    public CompatMediaPlayer() {
        super();
        mCompatMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        // Registered through super; calling setOnCompletionListener or setOnPreparedListener later
        // would replace these and stop both forwarding and compat chaining, so callers use the
        // OnMy listeners instead.
        super.setOnCompletionListener(this);
        super.setOnPreparedListener(this);
    }

    @Override
    public void setNextMediaPlayer(MediaPlayer next) { 
        // Stored in both modes so onCompletion can start it in compat mode.
        mNextPlayer = next; 
        if (!mCompatMode) { 
            super.setNextMediaPlayer(next);
        }
    }

    public Uri getCurrentUri() {
		return mCurrentUri;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (onMyCompletionListener != null) {
			onMyCompletionListener.onMyCompletion();
		}
		if (mCompatMode) {
			if (mNextPlayer != null) {
				try {
					// The next player must already be prepared; otherwise start throws
					// IllegalStateException, which is printed and swallowed.
					mNextPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Only callers change this flag; onPrepared does not set it.
     */
    public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	public boolean isPrepared() {
		return prepared;
	}

    @Override
	public void onPrepared(MediaPlayer mp) {
		if (onMyPreparedListener != null) {
			onMyPreparedListener.onMyPrepared(this);
		}
	}

    public void setOnMyPreparedListener(OnMyPreparedListener onMyPreparedListener) {
		this.onMyPreparedListener = onMyPreparedListener;
	}

	public void setOnMyCompletionListener(OnMyCompletionListener onMyCompletionListener) {
		this.onMyCompletionListener = onMyCompletionListener;
	}

	public interface OnMyPreparedListener {
		void onMyPrepared(CompatMediaPlayer mediaPlayer);
	}

	public interface OnMyCompletionListener {
		void onMyCompletion();
	}

	   @Override
	    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
	    SecurityException, IllegalStateException {
		   // Stored before the super call, so it stays set even if super throws.
		   mCurrentUri = uri;
		   super.setDataSource(context, uri);
	   }

}
