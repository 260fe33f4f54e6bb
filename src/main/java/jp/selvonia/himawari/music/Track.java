package jp.selvonia.himawari.music;

/**
 * A byte range of an audio source, with load and close around its use.
 */
public interface Track {
	
    public long getOffset();
	
    public long getLength();
	
    public String getFilePath();
	
    public boolean load();
	
    public void close();
}
