/*
 * Carries one music bridge call's params; BridgeTest sends the JSON keys action, audioId and loop
 * under these field names, and a stop call sends action alone.
 */
package jp.selvonia.himawari.view.triaina.params;

import triaina.webview.entity.Params;

/**
 * 音楽再生ブリッジのパラメータ.
 */
public class MusicPlayParams implements Params {

    /** "play" / "stop" */
    private String action;

    /** 再生するファイル名 */
    private String audioId;

    /** ループ再生するか */
    private boolean loop;

    public MusicPlayParams() {}

    public String getAction() {
        return action;
    }

    public String getAudioId() {
        return audioId;
    }

    public boolean getLoop() {
        return loop;
    }
}
