/*
 * Builds a Track for a music asset. It looks the name up, ignoring case, among the files in the
 * assets music folder and wraps the matching path in a FileTrack. The file is not opened until the
 * track is loaded.
 */
package jp.selvonia.himawari.music;

import android.content.Context;

import java.io.IOException;

import jp.selvonia.himawari.util.LogUtil;

/**
 * MusicTracks class.
 */
public class MusicTracks {
	
	/** TAG. */
	private static final String TAG = MusicTracks.class.getSimpleName();
	
    /** musicが置いてあるフォルダ名. */
    private static final String MUSIC_FOLDER = "music";
     
    /** 
     * トラックの取得
     * @param context Context
     * @param fileName ファイル名
     * @return 取得したトラック 
     */
    public static Track getTrack(Context context, String fileName) {
        // When no file matches, or the folder cannot be listed, the path is null and a FileTrack
        // with that null path is still returned.
        String filePath = getAssetFilePathFromFileName(context, fileName);
        LogUtil.d(TAG, "getTrack. filePath=" + filePath);
        Track track = new FileTrack(context, filePath);
        return track;
    }
    
    /**
     * ファイル名からアセットファイルパスを取得する
     * @param context Context
     * @param fileName ファイル名
     * @return アセットファイルパス
     */
    private static String getAssetFilePathFromFileName(Context context, String fileName) {
        String assetFilePath = null;
        String[] ls = listAssetFiles(context, MUSIC_FOLDER);
        if (ls != null) {
            for (String file : ls) {
                // The asset's own spelling is kept: a request for bgm01.mp3 that matches BGM01.MP3
                // yields music/BGM01.MP3. The first match wins.
                if (file.equalsIgnoreCase(fileName)) {
                    assetFilePath = MUSIC_FOLDER + "/" + file;
                    break;
                }
            }
        }
        return assetFilePath;
    }
    
    /** 
     * 指定したパスのファイルリストを取得
     * @param context Context
     * @param path ファイルリスト取得先のパス
     * @return 取得したファイルリスト(配列)
     */
    private static String[] listAssetFiles(Context context, String path) {
        String[] list = null;
        try {
            list = context.getAssets().list(path);
        } catch (IOException e) {
            // nop
        }
        return list;
    }
}
