/*
 * Holds whether a track should loop and the position in milliseconds that playback jumps back to
 * when it does; both values can be changed after construction.
 */
package jp.selvonia.himawari.music;

/**
 * Loop class.
 */
public class Loop {
    /** ループフラグ. */
    private boolean makeLoop = false;
    
    /** ループ再生開始ポジション(ミリ秒) */
    private int loopPosition = 0;
    
    public Loop(boolean make, int position) {
        makeLoop = make;
        loopPosition = position;
    }
    
    public boolean isMakeLoop() {
        return makeLoop;
    }
    
    public void setMakeLoop(boolean make) {
        makeLoop = make;
    }
    
    public int getLoopPosition() {
        return loopPosition;
    }
    
    public void setLoopPosition(int position) {
        loopPosition = position;
    }
}
