/*
 * Downloads one image URL in the background and writes it to the public Pictures directory. The
 * file gets a fixed base name and an extension picked from the response Content-Type, and is then
 * registered with the media store. doInBackground returns a result code, and onPostExecute on the
 * UI thread shows a toast for success or an alert dialog for any other code. The same context
 * serves the content resolver and the dialog, so it must be one that can show a dialog.
 */
package jp.selvonia.himawari.net;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.selvonia.himawari.R;
import jp.selvonia.himawari.util.LogUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 画像をDownloadするためのAsyncTask<br>
 */
public final class DownloadImageAsyncTask extends AsyncTask<String, Void, Integer> {

    /** 正常終了を示す値. */
    private static final int RESULT_OK = 0;

    /** エラーを示す値. */
    private static final int RESULT_ERROR = 1;

    /** SDCARDエラーを示す値. */
    private static final int RESULT_NO_SD_CARD = 2;

    /** 入出力エラーを示す.  */
    private static final int RESULT_IO_ERROR = 3;

    /** ログ用タグ. */
    private static final String TAG = DownloadImageAsyncTask.class.getSimpleName();

    /** Context. */
    private final Context context;

    /** 画像ダウンロード時のUserAgent. */
    private final String userAgent;
    
    /** ファイル名デフォルト(拡張子は含まない). */
    private final String defaultFileName;

    /**
     * コンストラクタ.
     *
     * @param context Context
     * @param userAgent userAgent
     * @param defaultFileName ファイル名デフォルト 
     */
    public DownloadImageAsyncTask(final Context context, final String userAgent, final String defaultFileName) {
	this.context = context;
	this.userAgent = userAgent;
	this.defaultFileName = defaultFileName;
    }

    @Override
    protected Integer doInBackground(final String... params) {
	final int result;

	// Only params[0] is used; with no URL the task reports the generic error.
	if (params.length < 1) {
	    LogUtil.e("画像保存", "params.length=" + params.length); //$NON-NLS-1$ //$NON-NLS-2$
	    result = RESULT_ERROR;
	} else {
	    result = saveImage(params[0]);
	}

	return result;
    }

    /**
     * 画像の保存
     *
     * @param src 画像のエンドポイント
     * @return 結果
     */
    private int saveImage(final String src) {

	// Storage is checked before any network traffic, so an unmounted card returns code 2 without
	// sending a request.
	if (!existSdCard()) {
	    return RESULT_NO_SD_CARD;
	}
	// 保存先のディレクトリ
	final String topDir = Environment.getExternalStoragePublicDirectory(
		Environment.DIRECTORY_PICTURES).getPath();
	// If the directory cannot be created, creating or opening the output file below throws
	// IOException, which is reported as the IO error code.
	makeDirectory(topDir);

	final DefaultHttpClient httpClient = new DefaultHttpClient();

	final HttpParams httpParams = httpClient.getParams();
	// The read and connect timeouts are both 5 seconds; a timeout raises an IOException and gives
	// the IO error code.
	HttpConnectionParams.setSoTimeout(httpParams, 5000);
	HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
	HttpProtocolParams.setUserAgent(httpParams, userAgent);

	LogUtil.d(TAG, src);
	LogUtil.d(TAG, userAgent);

	InputStream is = null;
	OutputStream os = null;
	try {
	    // レスポンスデータの取得
	    final HttpGet httpGet = new HttpGet(src);
	    final HttpResponse httpResponse = httpClient.execute(httpGet);
	    final StatusLine status = httpResponse.getStatusLine();
	    // Any status other than 200 returns the generic error code; the finally block still closes
	    // the connection.
	    if (status.getStatusCode() != HttpStatus.SC_OK) {
		LogUtil.e(TAG, status.toString());
		return RESULT_ERROR;
	    }

	    final HttpEntity entity = httpResponse.getEntity();
	    final Header contentType = entity.getContentType();
	    final String mimeType = contentType == null ? null : contentType.getValue();
	    final String saveFileExt;

	    // Only exact "image/gif" and "image/png" match. Anything else, including a type with
	    // parameters such as "image/png; charset=x" or no Content-Type at all, is saved as .jpg.
	    if ("image/gif".equals(mimeType)) { //$NON-NLS-1$
		saveFileExt = ".gif";  //$NON-NLS-1$
	    } else if ("image/png".equals(mimeType)) { //$NON-NLS-1$
		saveFileExt = ".png";  //$NON-NLS-1$
	    } else {
		saveFileExt = ".jpg";  //$NON-NLS-1$
	    }

	    LogUtil.d(TAG, contentType == null ? "no Content-Type" : contentType.getName());
	    LogUtil.d(TAG, String.valueOf(mimeType));

	    // The name is fixed for each task: with base name photo and image/png, the result is
	    // Pictures/photo.png. An existing file of that name is overwritten, because
	    // FileOutputStream truncates it.
	    final String dst = new File(topDir, defaultFileName + saveFileExt).toString();
	    createNewFile(dst);			

	    LogUtil.d(TAG, "src=" + src); //$NON-NLS-1$
	    LogUtil.d(TAG, "dst=" + dst); //$NON-NLS-1$

	    is = entity.getContent();
	    os = new FileOutputStream(dst);

	    final byte[] data = new byte[1024];
	    // Reads up to 1024 bytes at a time until read returns -1; read returns 0 only for an empty
	    // buffer, so the > 0 test ends the loop at the end of the stream.
	    for (int size = 0; (size = is.read(data)) > 0;) {
		os.write(data, 0, size);
	    }
	    os.flush();

	    // メディアデータベースに登録
	    final ContentResolver cr = context.getContentResolver();
	    final ContentValues cv = new ContentValues();
	    // The raw Content-Type value is stored as received, and it is null when the header was
	    // absent.
	    cv.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
	    cv.put(MediaStore.Images.Media.DATA, dst);
	    // The returned Uri is ignored, so a null insert result still leaves the task reporting
	    // success.
	    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

	    return RESULT_OK;			
	} catch (final ClientProtocolException e) {
	    LogUtil.e(TAG, e.getClass().getName());
	    LogUtil.e(TAG, e.getMessage());
	    return RESULT_IO_ERROR;
	} catch (final IOException e) {
	    LogUtil.e(TAG, e.getClass().getName());
	    LogUtil.e(TAG, e.getMessage());
	    return RESULT_IO_ERROR;
	} catch (final IllegalArgumentException e) {
	    LogUtil.e(TAG, e.getClass().getName());
	    LogUtil.e(TAG, e.getMessage());
	    return RESULT_ERROR;
	} finally {
	    if (is != null) {
		try {
		    is.close();
		} catch (final IOException e) {
		    LogUtil.e(TAG, e.getClass().getName());
		    LogUtil.e(TAG, e.getMessage());
		}
	    }
	    if (os != null) {
		try {
		    os.close();
		} catch (final IOException e) {
		    LogUtil.e(TAG, e.getClass().getName());
		    LogUtil.e(TAG, e.getMessage());
		}
	    }
	    httpClient.getConnectionManager().shutdown();
	}
    }

    /**
     * ファイル作成
     * @param path ファイルパス
     * @throws IOException IO例外
     */
    private void createNewFile(final String path) throws IOException {
	// Does nothing if the path already exists; the boolean from createNewFile is ignored.
	final File file = new File(path);
	if (!file.exists()) {
	    file.createNewFile();
	}
    }

    @Override
    protected void onPostExecute(final Integer result) {
	super.onPostExecute(result);

	// Codes 1, 2 and 3 all show the same failure dialog; the cause appears only in the log.
	if (result == RESULT_OK) {
	    showImageSaveOk();
	} else {
	    showImageSaveError();
	}
    }

    /**
     * SDカードの有無の確認
     * @return SDカードの有無を返す
     */
    private boolean existSdCard() {
	final String sdstate = Environment.getExternalStorageState();
	LogUtil.d("Check SD", sdstate); //$NON-NLS-1$
	// Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as no card.
	return sdstate.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * ディレクトリ作成
     * @param dirName ディレクトリ名
     */
    private void makeDirectory(final String dirName) {
	final File dir = new File(dirName);
	if (!dir.isDirectory()) {
	    dir.mkdirs();
	}
    }

    /**
     * 画像保存の成功表示
     */
    private void showImageSaveOk() {
	Toast.makeText(context, context.getString(R.string.image_save_ok_msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * 画像保存の失敗表示
     */
    private void showImageSaveError() {
	// The dialog's only button has an empty handler, so pressing it just dismisses the dialog.
	new AlertDialog.Builder(context)
	.setMessage(context.getString(R.string.image_save_ng_msg))
	.setPositiveButton(context.getString(R.string.dlg_btn_text_positive),
		new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(final DialogInterface dialog, final int whichButton) {
	    }
	}).show();
    }
}
