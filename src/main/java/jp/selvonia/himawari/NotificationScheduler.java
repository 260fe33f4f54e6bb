/*
 * Schedules local notifications based on the URLs of pages the app shows. checkPageUrl must be
 * called after init has stored an Activity, and it picks a branch by substring match on the URL. A
 * first-login reminder moves through a small state machine kept in the package-named
 * SharedPreferences: unset, then "set" when the tutorial completes, then "scheduled" on the next
 * my page visit, then removed once my page is seen on a later day. Stamina pages start a
 * background fetch whose result reschedules a stamina alarm. Both alarms go through setAlarm as
 * broadcasts to AlarmReceiver and differ only by the Intent type, so cancelAlarm can rebuild the
 * same PendingIntent to remove one.
 */
package jp.selvonia.himawari;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Calendar;

import jp.selvonia.himawari.util.LogUtil;
import jp.selvonia.himawari.util.ServerApiUtil;

/**
 * プッシュ通知のスケジューリングを受け持つクラス
 * 表示したURLからプッシュ通知を発生させるか判断する
 */
public class NotificationScheduler {

    // 　初回ログイン通知の状態(set / scheduled)及びそのアラームの種類
    private static final String FIRST_LOGIN_KEY = "LN_login";

    // 　ログイン後、1回目のログインでセットされる日時
    private static final String FIRST_LOGIN_DATE_KEY = "LN_login_date";

    // 　スタミナ回復通知のアラームの種類
    private static final String STAMINA_NOTICE_KEY = "LN_stamina";

    // 受け取ったactivityを保持する
    private Activity activity = null;

    /**
     * アクティビティを設定
     * @param act アクティビティ
     */
    public void init(Activity act){
        // Must run before checkPageUrl; every other method reads this Activity for context, string
        // resources and preferences.
        activity = act;
    }

    /**
     * プッシュ通知対象urlかどうか確認して該当時はプッシュ通知を設定
     * @param url URL
     */
    public void checkPageUrl(String url){

        // Without an Activity nothing could be stored or scheduled, so calls made before init are
        // silently ignored.
        if(activity == null){
            return;
        }

        if(url.contains("/tutorial/route/complete")) {

            // An existing first-login date means the reminder was already scheduled once, so
            // repeating the tutorial route never arms it again; nothing here ever removes the date
            // key.
            if(getPref(FIRST_LOGIN_DATE_KEY).isEmpty()){
                // ログイン1回目の場合後で確認
                setPref(FIRST_LOGIN_KEY, "set");
                LogUtil.d("LocalPush","LN_login set");
            }
        }
        else if(url.contains(Urls.GAME_MY_PAGE_URL)){

            // 　マイページ表示で日を跨いでいるかどうか確認

            String firstLoginState = getPref(FIRST_LOGIN_KEY);

            // State "set" means the tutorial finished but no alarm exists yet. The first my page
            // visit records today and schedules the alarm for the same time tomorrow, then
            // advances the state to "scheduled".
            if(firstLoginState.equals("set")){

                setFirstLogin();
                setPref(FIRST_LOGIN_KEY, "scheduled");
            }
            else if(firstLoginState.equals("scheduled") ) {

                // 　翌日以降にマイページを表示したらアラームをキャンセルする

                if(checkPrefDate(FIRST_LOGIN_DATE_KEY)){
                    // 　まだ初日の場合何もしない
                }
                else {

                    // A my page visit on any later day cancels the pending reminder (a no-op if it
                    // already fired) and drops the state, so later visits match neither branch.
                    cancelAlarm(FIRST_LOGIN_KEY);
                    removePref(FIRST_LOGIN_KEY);
                }
            }

        }
        else if(checkStaminaNoticeUrl(url)) {
            // 　スタミナを取得してアラームを再設定する
            new GetStaminaAsyncTask(activity).execute();
        }
    }


    // 　スタミナ通知を再設定する対象のURLか判定する
    private boolean checkStaminaNoticeUrl(String url) {
        // Matching is by substring, so these paths can appear anywhere in the URL, query string
        // included.
        if(url.contains("/user/settings/")) {
            return true;
        }
        else if(url.contains("/minigame/work?") || url.contains("/minigame/workLoop?")) {
            return true;
        }
        else if(url.contains("/event/oshigoto/work?") || url.contains("/event/oshigoto/workLoop?")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * カレンダーから日付の文字列を生成
     * @param calender カレンダー
     * @return　日付の文字列
     */
    private String getCalendarDate(Calendar calender){
        // Calendar.MONTH is zero-based and nothing is zero-padded, so January yields a middle part
        // of 0. The string is only compared for equality with another string built here, so that
        // offset never matters.
        int year =  calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day =  calender.get(Calendar.DATE);
        return year + "_" + month + "_" + day;
    }

    // 　ログイン1回目でセットされるアラーム
    private void setFirstLogin(){

        LogUtil.d("LocalPush","setFirstLogin");
        // 　プレイ日時をセットする
        Calendar calender = Calendar.getInstance();
        // Stored before the day is advanced, so the key holds the play day while the alarm lands
        // on the following day.
        setPref(FIRST_LOGIN_DATE_KEY, getCalendarDate(calender));

        // 　翌日にプッシュ通知を設定
        calender.add(Calendar.DATE,1);

        Intent intent = new Intent(activity, AlarmReceiver.class);
        // Both alarms use request code 0, so this type is what makes the PendingIntent distinct
        // from the stamina one; the same string also serves as the preference key.
        intent.setType(FIRST_LOGIN_KEY);
        intent.putExtra("alarm_notification_id", 100);
        intent.putExtra("alarm_notification_title", activity.getString(R.string.app_name));
        intent.putExtra("alarm_notification_context", activity.getString(R.string.ln_login_message));

        setAlarm(calender, intent);
    }

    // 　スタミナ最大回復指定のアラーム
    private void setStaminaNotice(int stamina){

        LogUtil.d("LocalPush","setStaminaNotice stamina=" + stamina);

        // 　アラーム設定
        int sec = Math.max(100 - stamina, 1) * 3 * 60;

        // The delay computed above allows 180 seconds per point missing from 100, with at least
        // one point. Stamina 40 gives 60 × 180 = 10800 seconds (three hours), and stamina 99 gives
        // 180 seconds.
        Calendar calender = Calendar.getInstance();
        calender.add(Calendar.SECOND, sec);

        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.setType(STAMINA_NOTICE_KEY);
        intent.putExtra("alarm_notification_id", 101);
        intent.putExtra("alarm_notification_title", activity.getString(R.string.app_name));
        intent.putExtra("alarm_notification_context", activity.getString(R.string.ln_stamina_message));

        setAlarm(calender, intent);
    }

    /**
     * 指定秒数後に通知が出るようにする
     * @param sec 秒数
     * @param content コンテント
     */
    public void setDebugNotice(int sec,String content){

        LogUtil.d("LocalPush","setDebugNotice sec=" + sec);

        Calendar calender = Calendar.getInstance();
        calender.add(Calendar.SECOND, sec);

        Intent intent = new Intent(activity, AlarmReceiver.class);
        // Uses the stamina type, so it resolves to the same PendingIntent as the stamina alarm and
        // replaces any pending one; id 99 differs only inside the extras.
        intent.setType(STAMINA_NOTICE_KEY);
        intent.putExtra("alarm_notification_id", 99);
        intent.putExtra("alarm_notification_title", activity.getString(R.string.app_name));
        intent.putExtra("alarm_notification_context", content);
        setAlarm(calender, intent);
    }

    // 　アラームのセット
    private void setAlarm(Calendar calender, Intent intent){

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same type and request code
        // but swaps in the new extras. Setting an alarm with it replaces the earlier one, so each
        // type has at most one pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // If the service is unavailable, the alarm is skipped and nothing is logged.
        if (am != null) {

            // From API 19 set() may be deferred by the system, so setExact is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API19
                am.setExact( AlarmManager.RTC_WAKEUP,calender.getTimeInMillis(), pendingIntent);
            }
            else {
                am.set( AlarmManager.RTC_WAKEUP,calender.getTimeInMillis(), pendingIntent);
            }

            LogUtil.d("LocalPush","set alarm " + intent.getType() + " " + calender.getTime().toString() );
        }
    }

    /**
     * 設定されたアラームをキャンセル
     * @param key 種類
     */
    private void cancelAlarm(String key) {

        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.setType(key);

        // キャンセル
        PendingIntent pi = PendingIntent.getBroadcast(activity, 0, intent, 0);
        // Flag 0 returns the matching PendingIntent, or creates one when none exists. Both the
        // PendingIntent cancel and the AlarmManager cancel act on that identity, so calling this
        // with no alarm set does no harm.
        pi.cancel();

        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pi);
        }

        LogUtil.d("LocalPush","cancel (or finished) " + key);
    }

    // 　パッケージ名のプリファレンスを取得する

    private SharedPreferences getPreferences(){
        // Uses the file named after the package, the same one UserInfo writes, so keys here share
        // that namespace.
        if(activity != null) {
            Context context = activity.getApplicationContext();
            if(context != null){
                return activity.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            }
        }
        return null;
    }

    private void setPref(String key, String val){

        SharedPreferences sp = getPreferences();
        if(sp != null){
            sp.edit().putString(key, val).apply();
        }
    }
    
    private void removePref(String key){

        SharedPreferences sp = getPreferences();
        if(sp != null){
            sp.edit().remove(key).apply();
        }
    }

    /**
     * A missing key and a missing Activity both read as the empty string, which callers treat as
     * not set.
     */
    private String getPref(String key){

        SharedPreferences sp = getPreferences();
        if(sp != null){
            return sp.getString(key,"");
        }
        return "";
    }

    // 　キーに保存されている日付と今日の日付を比較する
    private boolean checkPrefDate(String key){

        // True only while today is still the stored play day; an empty stored value never matches.
        String date = getCalendarDate(Calendar.getInstance());
        String val = getPref(key);
        return date.equals(val);
    }


    // 　スタミナを取得するタスク
    class GetStaminaAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Kept separately from the outer field, although the caller passes the same Activity.
         */
        private final Activity activity;

        public GetStaminaAsyncTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so the server lookup stays off the UI thread.
            int stamina = ServerApiUtil.getStaminaValue(this.activity);
            // Converted to a string to fit the task's result type; onPostExecute parses it back.
            return stamina + "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread. A negative value leaves any existing alarm untouched, 0 to 99
            // cancels and reschedules, and 100 or more only cancels.
            int stamina = Integer.parseInt(result);
            if(stamina >= 0){
                cancelAlarm(STAMINA_NOTICE_KEY);
                if(stamina < 100){
                    setStaminaNotice(stamina);
                }
            }
        }

    }
}
