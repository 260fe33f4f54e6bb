/*
 * Shows a fixed error screen whose retry button restarts the flow at MainActivity and closes this
 * screen.
 */
package jp.selvonia.himawari;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.selvonia.himawari.util.LogUtil;

/**
 * エラー画面. リトライでMainActivityからやり直す.
 */
public final class ErrorActivity extends Activity {
    private static final String TAG = ErrorActivity.class.getSimpleName();

    /**
     * エラー画面を開く
     * @param activity 呼び出し元
     */
    public static void start(Activity activity) {
        LogUtil.w(TAG, "start : from " + activity.getClass().getSimpleName());
        activity.startActivity(new Intent(activity, ErrorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        // 文言(R.string.error_message, R.string.error_retry)はレイアウトで設定
        findViewById(R.id.errorRetryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 最初からやり直す
                Intent intent = new Intent(ErrorActivity.this, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so
                // retrying does not stack a new MainActivity on top of the old screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Closing this screen keeps the back button from returning to the error.
                finish();
            }
        });
    }
}
