/*
 * Wraps one lazily created MediaPlayer for background music. play pauses current output, loads a
 * Track into the player, stores its Loop settings and starts from the beginning. A completion
 * listener installed at construction calls playLoop, which seeks to the loop position and restarts
 * when looping is on. isLoaded and isPaused track state next to the player, and most calls log
 * player exceptions instead of throwing them.
 */
package jp.selvonia.himawari.music;

import android.content.Context;
import android.media.MediaPlayer;

import jp.selvonia.himawari.util.LogUtil;

public class MusicManager {
	
	/** 再生中の音量に対する定数. */
	public static final float VOLUME_DOWN_ON_VOICE_PLAY = 0.5f;

	/** 初期状態の音量に対する定数. */
	public static final float VOLUME_DEFAULT = 1.f;
	
    /** MediaPlayer. */
    private MediaPlayer mediaPlayer = null;
     
    /**
     * Replaced by each successful load in play and reset by destroy; playLoop reads it on every
     * completion.
     */
    private Loop loop = new Loop(false, 0);
    
    /**
     * Set true only after prepare succeeds in loadTrack; cleared at the start of each load, by
     * unloadMusic and by destroy.
     */
    private boolean isLoaded = false;
    
    private boolean isPaused = false;
    
    private float volumeCurrent = VOLUME_DEFAULT;
    
    /** 
     * コンストラクタ
     * @param context Context
     */
    public MusicManager(Context context) {
        // The player must exist before the volume and the completion listener are applied to it.
        checkMediaPlayer();
        setDefaultVolume(context);
        setDefaultListener();
    }
        
    /**
     * 破棄
     */
    public void destroy() {   
        isPaused = false;
        isLoaded = false;
        loop = new Loop(false, 0);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            	LogUtil.e("MusicManager", "destroy: Error " + e.getMessage());
            }
        }
    }

    /**
     * 音声データの解放
     */
    public void unloadMusic() {
        // Only pauses the player and clears the flag; the prepared source stays in the player
        // until loadTrack resets it again.
        stop();
        isLoaded = false;
    }
    
    /**
     * 音声データ読込済みか
     * @return true=読込済み、false=未読込
     */
    public boolean isTrackLoaded() {
        return isLoaded;    
    }
    
    public boolean isPaused() {
        return isPaused;
    }
    
    /**
     * 音声再生中か
     * @return true=再生中、false=未再生
     */
    public boolean isPlaying() {
    	checkMediaPlayer();
        boolean result = false;
        try {
            result = mediaPlayer.isPlaying();
        } catch (Exception e) {
            // ignore;
        }
        return result;
    }
       
    /**
     * 音声再生指示
     * @param input 音声データ 
     * @param newLoop ループ設定
     * @return true=成功、false=失敗
     */
    public boolean play(Track input, Loop newLoop) {
        boolean result = false;
        
        // まず音声停止 
        pause();
        
        // 入力値チェック
        if (newLoop == null || input == null) {
            return result;
        }
        
        // 音声ファイルをロード
        if (!loadTrack(input)) {
        	LogUtil.e("MusicManager", "play: Error at load file " + input.getFilePath());
            return result;
        }
        
        // ループ設定
        loop = newLoop;
    
        // 音声再生指示
        result = true;
        try {
            // Playback always starts at 0; the loop position only applies after the first
            // completion.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            isPaused = false;
        } catch (Exception e) {
        	LogUtil.e("MusicManager", "play: Error " + e.getMessage());
            result = false;
        }
        return result;
    }
 
    /**
     * 音声一時停止
     */
    public void pause() {
    	checkMediaPlayer();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // isPaused is set even when nothing was playing, so pausing an idle player still
            // reports paused.
            isPaused = true;
        } catch (Exception e) {
        	LogUtil.e("MusicManager", "pause: Error " + e.getMessage());
        }
    }
    
    /**
     * 音声一時再開
     */
    public void resume() {
    	checkMediaPlayer();
        try {
            mediaPlayer.start();
            isPaused = false;
        } catch (Exception e) {
        	LogUtil.e("MusicManager", "resume: Error " + e.getMessage());
        }
    }
    
    /**
     * 音声停止
     */
    public void stop() {
    	checkMediaPlayer();
        try {
            if (mediaPlayer.isPlaying()) {
                // Stopping pauses the player and keeps the position; it differs from pause only in
                // clearing isPaused, so a later resume continues from the same place.
                mediaPlayer.pause();
            }
            isPaused = false;
        } catch (Exception e) {
        	LogUtil.e("MusicManager", "stop: Error " + e.getMessage());
        }
    }
    
    /** 
     * 音声セット
     * @param input 音声データ
     * @return true=成功、false=失敗
     */
    private boolean loadTrack(Track input) {
        try {
            if (!input.load()) {
                return false;
            }
            // The flag is cleared and the player reset only after the track has opened, so a
            // failed open leaves the previous track prepared.
            isLoaded = false;
            
            mediaPlayer.reset();
            if (input instanceof FileTrack) {
                FileTrack assetTrack = (FileTrack) input;
                try {
                    // If setDataSource rejects the player's state, the player is reset once more
                    // and the call is retried; a second failure goes to the outer catch.
                    mediaPlayer.setDataSource(assetTrack.getFileDescriptor(), input.getOffset(), input.getLength()); 
                } catch (IllegalStateException e) {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(assetTrack.getFileDescriptor(), input.getOffset(), input.getLength());
                }
            }
            // prepare is synchronous, so the track is ready to start when this returns true; for a
            // Track that is not a FileTrack, no data source is set here.
            mediaPlayer.prepare();
            isLoaded = true;

            // ファイルクローズ
            input.close();		
            return true;
        } catch (Exception e) {
        	LogUtil.e("MusicManager", "loadTrack: Error loading file from assets [" + input.getFilePath() + 
                    "]. Error [" + e.getMessage() + "]");
            // ファイルクローズ
            input.close();
        }
        return false;
    }

    /**
     * 再生完了時にループ再生するリスナーを設定
     */
    private void setDefaultListener() {
        setCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // ループ再生にさせる
                playLoop();
            } });
    }
    
    /**
     * 再生完了リスナーの設定
     * @param listener 再生完了リスナー
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {	
        try {
            mediaPlayer.setOnCompletionListener(listener);
        } catch (Exception e) {
        	LogUtil.e("MusicManager", " setOnCompletionListener:" + e.getMessage());
        }
    }	
    
    /**
     * ループ再生
     * @return true=成功、false=失敗
     */
    public boolean playLoop() {
        boolean result = false;
        // With looping off, a completion just ends playback and false is returned.
        if (!loop.isMakeLoop()) {
            return result;
        }
        try {
            // The loop point must come before the end: with a duration of 180000 ms, a position of
            // 30000 seeks and restarts, while 180000 or more does nothing and returns false.
            if (mediaPlayer.getDuration() > loop.getLoopPosition()) {
                mediaPlayer.seekTo(loop.getLoopPosition());
                mediaPlayer.start();
                result = true;
            }
        } catch (Exception e) {
        	LogUtil.e("MusicManager", "stop: Error " + e.getMessage());
        }
        return result;
    }
                
    /**
     * 音量設定
     * 
     * @param context Context
     */
    private void setDefaultVolume(Context context) {
        setVolume(VOLUME_DEFAULT);
    } 
    
    /**
     * 音量設定
     * 
     * @param volume 音量
     */
    public void setVolume(float volume) {
        try {
        	mediaPlayer.setVolume(volume, volume);
        	// volumeCurrent changes only when the player accepted the value, so getVolume reports
        	// the last successful call.
        	volumeCurrent = volume;
        } catch (Exception e) {
        	LogUtil.e("MusicManager", "stop: Error " + e.getMessage());
        }
    }
    
    /**
     * 音量取得
     * @return 音量
     */
    public float getVolume() {
        return volumeCurrent;
    }
       
    /**
     * Creates the player on first use; it is called at construction and at the start of isPlaying,
     * pause, resume and stop.
     */
    private void checkMediaPlayer() {
    	if(mediaPlayer == null) {
    		mediaPlayer = new MediaPlayer();
    	}
    }
}
