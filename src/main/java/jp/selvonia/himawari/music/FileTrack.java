/*
 * Opens a file from the app's assets as an AssetFileDescriptor and exposes its descriptor, start
 * offset and length, so a player can read that byte range. load must succeed before the getters
 * return real values; until then they return null, 0 and 0.
 */
package jp.selvonia.himawari.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;

import jp.selvonia.himawari.util.LogUtil;

public class FileTrack implements Track {
	
	private final Context context;

    private final String filePath;
 
    /**
     * Null until load succeeds; a repeated load closes the previous descriptor before it opens a
     * new one.
     */
    private AssetFileDescriptor assetFileDescriptor = null;

    public FileTrack(Context context, String filePath) {
        this.filePath = filePath;
        this.context = context;
    }
    
    public FileDescriptor getFileDescriptor() {
        return (assetFileDescriptor == null) ? null : assetFileDescriptor.getFileDescriptor();
    }  

    @Override
    public long getOffset() {
        return (assetFileDescriptor == null) ? 0 : assetFileDescriptor.getStartOffset();
    }

    @Override
    public long getLength() {
        return (assetFileDescriptor == null) ? 0 : assetFileDescriptor.getLength();
    }
    
    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean load() {
        try {
            if (assetFileDescriptor != null) {
                assetFileDescriptor.close();
            }
            // Any exception from openFd is logged and becomes a false result instead of
            // propagating.
            assetFileDescriptor = context.getAssets().openFd(filePath);
            return true;
        } catch (Exception e) {
            LogUtil.e("FileTrack", "Error loading file from assets [" + filePath + "]. Error [" + e.getMessage() + "]");
        }
        return false;
    }
    
    @Override
    public void close() {
        try {
            assetFileDescriptor.close();
        } catch (Exception e) {
        	LogUtil.e("FileTrack", "File Close Error");
        }      
    }
}
