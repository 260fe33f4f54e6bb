/*
 * Plays a video through the one VideoView given at construction. play sets a prepared listener
 * that rewinds and starts once the source is ready, attaches the caller's completion and error
 * listeners, and then sets the URI, which starts loading. pause and stop act only while the view
 * reports it is playing, while resume calls start every time.
 */
package jp.selvonia.himawari.movie;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import jp.selvonia.himawari.MainActivity;

/**
 * MovieManager
 */
public class MovieManager {

    /** ログ用タグ */
    private static final String TAG = MainActivity.class.getSimpleName();

    /** videoViewオブジェクト */
    private VideoView mVideoView = null;

    /**
     * コンストラクタ
     * @param videoView
     */
    public MovieManager(VideoView videoView){
        mVideoView = videoView;
    }

    /**
     * 再生
     * @param videoUri
     * @param completionListener
     * @param errorListener
     */
    public void play(Uri videoUri, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        // The listeners are set before setVideoURI so they are in place when loading finishes and
        // the view starts reporting events.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.seekTo(0);
				mVideoView.start();
			}
        });
        mVideoView.setOnCompletionListener(completionListener);
        mVideoView.setOnErrorListener(errorListener);
        mVideoView.setVideoURI(videoUri);
    }

    /**
     * 一時停止
     */
    public void pause() {
        if (mVideoView.isPlaying()) {
            // 一時停止
            mVideoView.pause();
        }
    }

    /**
     * 再開
     */
    public void resume() {
        // 再開
        mVideoView.start();
    }

    /**
     * 停止
     */
    public void stop() {
        if (mVideoView.isPlaying()) {
            // 停止
            mVideoView.stopPlayback();
        }
    }
}
