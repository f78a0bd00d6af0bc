/*
 * Holds process-wide state as static fields filled from the application context in onCreate, so
 * every static helper here relies on onCreate having run first. In the main process only, onCreate
 * sets up FCM push, loads the alarm switch from preferences and registers one receiver. That
 * receiver handles push events, screen-off, setting changes and token updates. Alarm pushes either
 * start a looping sound with vibration and open an alarm screen, or, for three arm-state codes,
 * post a notification and broadcast the new arm status. Other helpers start or stop the polling
 * PushService, test process and foreground state, and build storage folders under one root path.
 */
package com;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;

import com.activity.MaAlarmVideoActivity;
import com.activity.MaDeviceAlarmDialogActivity;
import com.database.MaDataBase;
import com.google.FcmPush;
import com.mistralsecuity.PushService;
import com.mistralsecuity.R;
import com.ndk.manage.CtrlManage;
import com.ndk.manage.NetProcess;
import com.server.PollingUtils;
import com.tech.util.LogUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.util.IntentUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.ContextUtils;

public class MaApplication extends Application {

    /**
     * Application context captured in onCreate; the static methods below read it without a null
     * check, so calling them before onCreate has run fails.
     */
    private static Context m_context;

    private KeyguardManager.KeyguardLock m_keyguardLock;
    /**
     * Shared player for the alarm sound; playAlarmVoice may release it and put a new instance in
     * this field, so callers must read the field each time rather than keep a reference.
     */
    private static MediaPlayer m_mediaPlay;
    private static Vibrator m_vibrator;
    /**
     * Timer and task that silence an alarm after a fixed delay; playAlarmVoice cancels both and
     * creates new ones on every alarm.
     */
    public static Timer m_timer;
    public static TimerTask m_task;
    /**
     * Cleared by the screen-off handler after it stops CtrlManage, and read before stopping it or
     * syncing a push token.
     */
    private static boolean m_bIsAppOnForeground = false;
    private static boolean m_bIsMainAppRunning  = false;
    /**
     * Whether alarm pushes should sound and notify; loaded from preferences in onCreate and
     * changed only through processSetParam.
     */
    private static boolean m_bIsSetPushAlarm;

    public static boolean m_bIsSettingPage = false;
    public static boolean m_bIsSetPara = false;
    public static boolean m_bIsInitPush = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the next line, because getAppPackageName and the process checks below
        // all read m_context.
        m_context = getApplicationContext();

        LogUtil.setCustomTagPrefix(getAppPackageName());
        LogUtil.e("hcg onCreate()");

        // 初始化媒体播放器
        m_mediaPlay = new MediaPlayer();
        // Secondary processes, whose names contain "package:", skip push, receiver and keyguard
        // setup, so these run once in the main process rather than once per process.
        if (isMainProcess()) {
            ContextUtils.initialize(m_context);
            // 初始化推送
            initPush(m_context);

            // 根据 SharedPreferences 初始化主服务和UI是否报警
            m_bIsSetPushAlarm = SharedPreferencesUtil.getAlarmSwitch();

            // 注册广播
            registerBoradcastReceiver();

            initSystemScreenLockResources();
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            m_keyguardLock = km.newKeyguardLock("KeyguardLock");
        }
    }

    /**
     * 初始化推送
     */
    public static void initPush(final Context context) {
        // The push mode is fixed at 3, so only the FCM branch runs. FcmPush.init is skipped once
        // m_bIsInitPush is true, and the flag is set at the end, so a second call only logs the
        // stored token.
        LogUtil.d("initPush");
        // 推送方式固定为 FCM (2 = 信鸽, 3 = FCM)
        switch (3) {
            case 2:
                LogUtil.d("initPush: PUSH_MODE_XINGE");
                XGPushConfig.enableDebug(context, true);
                // On success the returned token is saved and ACTION_UPDATE_PUSH is broadcast,
                // which the receiver below turns into a token sync when CtrlManage is running.
                XGPushManager.registerPush(context, "APP", new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        LogUtil.d("XinGe onSuccess(): " + data);
                        SharedPreferencesUtil.savePushToken((String) data);
                        Intent intent = new Intent();
                        intent.setAction(IntentUtil.ACTION_UPDATE_PUSH);
                        m_context.sendBroadcast(intent);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        LogUtil.e("XinGe onFail() : " + data + ", s32ErrCode = " + errCode + ", strMsg = " + msg);
                    }
                });
                // 设置允许被服务调起来
                XGPushManager.enableService(context, true);
                break;
            case 3:
                LogUtil.d("initPush: PUSH_MODE_FCM");
                if (!m_bIsInitPush) {
                    FcmPush.init(context);
                }
                LogUtil.e("Fcm init push id=" + SharedPreferencesUtil.getPushToken());
                break;
            default:
                LogUtil.d("Init meian push");
                break;
        }

        setIsInitPush(true);
    }

    public static void getNewToken() {
        LogUtil.d("Fcm refreshNewToken()");
        // Only delegates to FcmPush; the new token is not handled here.
        FcmPush.refreshNewToken();
    }

    public static void destroyPushService(final Context context) {
        LogUtil.d("destroyPushService");
        // The local PushService and its polling are stopped in every mode; then, with the mode
        // fixed at 3, the FCM registration is dropped.
        stopMeianPush();
        switch (3) {
            case 2:
                XGPushManager.unregisterPush(context);
                XGPushManager.enableService(context, false);
                break;
            case 3:
                LogUtil.e("Fcm destroy AppDef.PUSH_MODE_FCM");
                FcmPush.unRegister();
                break;
            default:
                break;
        }
    }

    public static void stopMeianPush() {
        // Stops the running PushService and also cancels its PollingUtils schedule, so both are
        // ended together.
        m_context.stopService(new Intent(m_context, PushService.class));
        PollingUtils.stopPollingService(m_context, PushService.class, "");
    }

    public static void setupPushService() {
        LogUtil.d("setupPushService");
        // Starts the local PushService when allowed; with the mode fixed at 3 nothing else is done
        // for FCM here.
        startMeiAnPush();
        switch (3) {
            case 2:
                LogUtil.d("setupPushService PUSH_MODE_XINGE");
                XGPushManager.enableService(m_context, true);
                break;
            case 3:
                LogUtil.d("setupPushService PUSH_MODE_FCM");
                break;
            default:
                break;
        }
    }

    /*
     * 启动消息推送服务
     */
    public static void startMeiAnPush() {
        LogUtil.e("hcg startMeiAnPush");
        // Nothing starts unless auto-login is enabled; the service is then given the saved login
        // IP, port and user id as extras.
        if (SharedPreferencesUtil.isAutoLogin() ) {
            // 判断服务是否在运行
            boolean bIsServiceRunning = false;
            ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans the running services for PushService in this package, so an already running
            // service is neither started again nor given a second polling schedule.
            List<ActivityManager.RunningServiceInfo> rsi = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : rsi) {
                if (PushService.class.getName().equals(info.service.getClassName()) && m_context.getPackageName().equals(info.service.getPackageName())) {
                    bIsServiceRunning = true;
                    break;
                }
            }
            LogUtil.e("hcg bIsServiceRunning = " + bIsServiceRunning);
            if (!bIsServiceRunning) {
                Intent serviceIntent = new Intent(m_context, PushService.class);
                serviceIntent.putExtra("IP", SharedPreferencesUtil.getLoginIp());
                serviceIntent.putExtra("PORT", SharedPreferencesUtil.getLoginPort());
                serviceIntent.putExtra("ID", SharedPreferencesUtil.getLoginUserId());
                try {
                    m_context.startService(serviceIntent);
                    // The same intent is handed to PollingUtils with an interval value of 60; an
                    // exception from either call is logged and swallowed, so the caller never sees
                    // a failure.
                    PollingUtils.startPollingService(m_context, serviceIntent, 60, PushService.class);
                    LogUtil.e("hcg PushService success");
                } catch (Exception e) {
                    LogUtil.e("hcg startPollingService fail");
                    e.printStackTrace();
                }
            } else {
                LogUtil.e("hcg PushService fail");
            }
        }
    }

    /**
     * 获得全局的Context
     *
     * @return
     */
    public static Context getContext() {
        return m_context;
    }


    /**
     * 获得SharedPreferences的名称
     *
     * @return
     */
    public static String getPreferencesName() {
        // The package name doubles as the SharedPreferences file name.
        return m_context.getPackageName();
    }

    public static boolean isAlarm() {
        return m_bIsSetPushAlarm;
    }

    public static void setIsSetPara(boolean bIsSetPara) {
        m_bIsSetPara = bIsSetPara;
    }

    public static boolean isSetPara() {
        return m_bIsSetPara;
    }

    public static void setIsSettingPage(boolean bIsSettingPage) {
        m_bIsSettingPage = bIsSettingPage;
    }

    public static boolean isSettingPage() {
        return m_bIsSettingPage;
    }

    public static void setIsInitPush(boolean bIsInitPush) {
        m_bIsInitPush = bIsInitPush;
    }

    public static boolean isInitPush() {
        return m_bIsInitPush;
    }

    /**
     * Receiver
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        // Only actions from the filter in registerBoradcastReceiver reach here, so getAction
        // returns one of those strings and is not null.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(IntentUtil.ACTION_PUSH_NAME)) {
                LogUtil.d("ACTION_PUSH_NAME");
                processNewNotify(intent);
            } else if (action.equals(IntentUtil.ACTION_SCREEN)) {
                LogUtil.d("ACTION_SCREEN");

                IntentFilter filter = new IntentFilter();

                registerReceiver(m_broadcastReceiver, filter);
                if (m_bIsAppOnForeground) {
                    m_bIsAppOnForeground = false;

                    NetProcess.destroy(m_context);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                LogUtil.d("Screen on");

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                LogUtil.d("Screen off");
                // Each time the screen turns off, the keyguard lock obtained in onCreate is
                // re-enabled.
                if (m_keyguardLock != null) {
                    m_keyguardLock.reenableKeyguard();
                }

                // 断开连接
                if (getIsAppForeground()) {
                    if (CtrlManage.getSingleton().getManage() != 0) {
                        if (CtrlManage.getSingleton().isRunning()) {
                            CtrlManage.getSingleton().stopRun();
                            MaApplication.setIsAppOnForeground(false);
                        }
                    }
                }
            } else if (action.equals(IntentUtil.ACTION_SETTING_PARAM)) {
                LogUtil.d("ACTION_SETTING_PARAM");
                processSetParam(intent);
            } else if (action.equals(IntentUtil.ACTION_UPDATE_PUSH)) {
                LogUtil.d("ACTION_UPDATE_PUSH");
                // 发送token到服务器
                if (getIsAppForeground()) {
                    if (CtrlManage.getSingleton().getManage() != 0) {
                        if (CtrlManage.getSingleton().isRunning()) {
                            CtrlManage.getSingleton().syncToken();
                        }
                    }
                }
            }
        }
    };

    private void processSetParam(Intent intent) {
        // Only the SETTING_ISALARM name is handled; other names, a missing extra, or a call
        // outside the main process leave m_bIsSetPushAlarm unchanged.
        String name = intent.getStringExtra("SETTING_WHAT");
        if (name != null && isMainProcess()) {
            if (name.equals("SETTING_ISALARM")) {
                m_bIsSetPushAlarm = intent.getBooleanExtra("SETTING_ISALARM", false);
            }
        }
    }

    public void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentUtil.ACTION_PUSH_NAME);
        filter.addAction(IntentUtil.ACTION_UPDATE_PUSH);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(IntentUtil.ACTION_SETTING_PARAM);

        // With RECEIVER_NOT_EXPORTED, other apps cannot deliver the custom actions here, while the
        // system screen broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, filter);
        }
    }

    private void processNewNotify(Intent intent) {
        String alarmCid     = intent.getStringExtra("ALARM_CID");
        String alarmZoneStr = intent.getStringExtra("ALARM_ZONE");
        String alarmZoneName = intent.getStringExtra("ALARM_ZONE_NAME");
        String strDateTime = intent.getStringExtra("ALARM_TIME");

        // Events whose code is null or not exactly four characters long are dropped with no sound,
        // notification or status change.
        if (alarmCid != null && alarmCid.length() == 4) {
            strDateTime = StringUtil.formatDateTime(strDateTime);

            // A missing or non-numeric zone leaves the zone at -1 instead of aborting; for example
            // "07" parses to 7, while null falls back to -1.
            int nAlarmZone = -1;
            try {
                nAlarmZone = Integer.parseInt(alarmZoneStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Codes other than 3441, 1401 and 3401 count as alarms: with the alarm switch on they
            // open the alarm screen with sound and post a notification, and with it off nothing
            // happens.
            if (!alarmCid.equals("3441") && !alarmCid.equals("1401") && !alarmCid.equals("3401")) {
                // 判断是否开启报警
                if (m_bIsSetPushAlarm) {
                    popupAlarmNormal(nAlarmZone, alarmZoneName, alarmCid, strDateTime);
                    PushUtil.notifyAlarmMessage(nAlarmZone, alarmZoneName, alarmCid, strDateTime);
                }
            } else {
                String strTitle = null;
                String strBody = null;
                String strContent = null;
                String strZoneStr = null;
                int nStatus = 1; // 0 布防, 1 撤防, 2 留守

                // Zone label: with no name it is the alarm_zone text plus the number, for example
                // that text followed by 5; with a name it is the text, the name, then the number
                // in parentheses.
                if (TextUtils.isEmpty(alarmZoneName)) {
                    strZoneStr = getString(R.string.alarm_zone) + nAlarmZone;
                } else {
                    strZoneStr = getString(R.string.alarm_zone) + alarmZoneName + "(" + nAlarmZone + ")";
                }

                // Code 3441 gives status 2 with the all_system_stay text, 1401 keeps the default 1
                // with all_system_disarm, and 3401 gives 0 with all_system_arm.
                if (alarmCid.equals("3441")) {
                    strTitle = getString(R.string.alarm_3441);
                    strBody = getString(R.string.alarm_3441);
                    strContent = strDateTime + " " + strZoneStr + " " + getString(R.string.all_system_stay);
                    nStatus = 2;
                } else if (alarmCid.equals("1401")) {
                    strTitle = getString(R.string.alarm_1401);
                    strBody = getString(R.string.alarm_1401);
                    strContent = strDateTime + " " + strZoneStr + " " + getString(R.string.all_system_disarm);
                } else if (alarmCid.equals("3401")) {
                    strTitle = getString(R.string.alarm_3401);
                    strBody = getString(R.string.alarm_3401);
                    strContent = strDateTime + " " + strZoneStr + " " + getString(R.string.all_system_arm);
                    nStatus = 0;
                }

                // 判断是否开启报警
                if (m_bIsSetPushAlarm) {
                    PushUtil.notifyMessage(strTitle, strBody, strContent);
                }

                // 设置设备的推送状态
                if (CtrlManage.getSingleton().getManage() != 0) {
                    CtrlManage.getSingleton().setDevStatus(nStatus);
                }
                // 广播布防状态变化
                sendBoradcastReceiver(nStatus);
            }
        }
    }

    /**
     * Broadcasts ARM_STATUS_CHANGED with the status 0, 1 or 2 chosen in processNewNotify, for
     * receivers that track the arm state.
     */
    public void sendBoradcastReceiver(int nStatus) {
        Intent intent = new Intent();
        intent.setAction("ARM_STATUS_CHANGED");
        intent.putExtra("ARM_STATUS", nStatus);
        m_context.sendBroadcast(intent);
    }

    public static int popupAlarmNormal(int nZone, String zoneName, String strCid, String strTime) {
        // Sound and vibration start before the lookup. If the database links a camera DID to this
        // zone, the video activity opens; otherwise the alarm dialog gets zone, name, code and
        // time. NEW_TASK is set because the activity is started from the application context
        // rather than from an activity. The result is always 0.
        playAlarmVoice();

        String strDid = new MaDataBase(m_context).fetchIpcDidWithZone(nZone + "");
        if (strDid != null) {
            Intent intent = new Intent();
            intent.setClass(m_context, MaAlarmVideoActivity.class);
            intent.putExtra("DID", strDid);
            intent.putExtra("FROM_ACTIVITY", "ALARM");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(intent);
        } else {
            Intent intent = new Intent(m_context, MaDeviceAlarmDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ALARM_ZONE", nZone);
            intent.putExtra("ALARM_ZONE_NAME", zoneName);
            intent.putExtra("ALARM_CID", strCid);
            intent.putExtra("ALARM_TIME", strTime);
            m_context.startActivity(intent);
        }

        return 0;
    }

    // 报警声音
    public static void playAlarmVoice() {
        // Any earlier alarm is silenced and its stop timer cancelled first, so a new alarm never
        // runs alongside an older player or timer.
        stopPlaySound();
        if (m_timer != null) {
            m_timer.cancel();
        }
        if (m_task != null) {
            m_task.cancel();
        }

        m_vibrator = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            // reset returns the player to its idle state, which is needed before a new data source
            // can be set.
            m_mediaPlay.reset();
            String strAlarmSoundPath = SharedPreferencesUtil.getAlarmSoundPath();
            if (!TextUtils.isEmpty(strAlarmSoundPath)) {
                m_mediaPlay.setDataSource(strAlarmSoundPath);
                m_mediaPlay.prepare();
            } else {
                // With no custom sound path the bundled beep, already prepared, replaces m_mediaPlay.
                m_mediaPlay.release();
                m_mediaPlay = MediaPlayer.create(m_context, R.raw.beep);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A sound file that can't be read falls back to the bundled beep.
            m_mediaPlay.release();
            m_mediaPlay = MediaPlayer.create(m_context, R.raw.beep);
        }

        // Looping keeps the sound going until stopPlaySound runs, from the timer below, from
        // setIsRunning(false) or from another caller.
        m_mediaPlay.setLooping(true);
        m_mediaPlay.start();
        // 开始震动: 延迟100ms, 震动10ms, 再延迟100ms, 震动1s, 从下标1开始循环
        m_vibrator.vibrate(new long[]{100, 10, 100, 1000}, 1);

        m_timer = new Timer();

        m_task = new TimerTask() {
            @Override
            public void run() {
                MaApplication.stopPlaySound();
            }
        };

        // After 100000 ms, that is 100 s, the task calls stopPlaySound, which ends both the sound
        // and the vibration.
        m_timer.schedule(m_task, 100000);

    }

    public static void stopPlaySound() {
        // Errors from isPlaying or stop, for example on a player in an invalid state, are ignored
        // so that the vibration below is still cancelled.
        if (m_mediaPlay != null) {
            try {
                if (m_mediaPlay.isPlaying()) {
                    m_mediaPlay.stop();
                }
            } catch (Exception e) {
            }
        }

        if (m_vibrator != null) {
            m_vibrator.cancel();
        }
    }

    public void initSystemScreenLockResources() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        m_keyguardLock = km.newKeyguardLock("unLock");
    }

    public static String getCurProcessName(Context context) {
        // Matches this process's pid against the running processes and returns its name; if no
        // entry matches, the result is null.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static boolean getIsAppForeground() {
        return m_bIsAppOnForeground;
    }

    public static void setIsAppOnForeground(boolean bIs) {
        m_bIsAppOnForeground = bIs;
    }

    public static boolean isAppMainThreadOnForeground() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getContext().getPackageName();
        // Foreground here means a process named exactly as the package with IMPORTANCE_FOREGROUND;
        // a null process list gives false.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static String getApkDataFilePath() {
        return m_context.getFilesDir().toString();
    }

    public static String getRootPath() {
        // When external storage is mounted the root is a folder named after the package on it;
        // otherwise it is the internal files directory. The folder is created if missing, and the
        // result of mkdirs is not checked.
        String rootDirectory = null;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            rootDirectory += "/" + getAppPackageName();
        } else {
            rootDirectory = getApkDataFilePath();
        }

        File file = new File(rootDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }

        return rootDirectory;
    }

    public static String getLocalVideoPath() {
        // Each call builds the root path plus /Local and creates that folder if it does not exist
        // yet.
        String localVideoPath = getRootPath() + "/Local";
        File file = new File(localVideoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return localVideoPath;
    }

    public static String getPicPath() {
        // Same pattern as getLocalVideoPath, with a Picture subfolder under the root path.
        String rootPath = getRootPath() + "/Picture";
        File file = new File(rootPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return rootPath;
    }

    public static void setIsRunning(boolean bIsRunning) {
        // Clearing the running flag also stops any alarm sound and vibration that is still going.
        m_bIsMainAppRunning = bIsRunning;

        if (!m_bIsMainAppRunning) {
            stopPlaySound();
        }
    }

    public static boolean isMainProcess() {
        String packageName = m_context.getPackageName();
        String processName = getCurProcessName(m_context);
        // A process counts as main when its name has no "package:" part, for example com.x is main
        // while com.x:push is not; an unknown name counts as not main.
        if ((processName != null) && (-1 == processName.indexOf(packageName + ":")))
            return true;
        return false;
    }

    public static boolean checkMainAppIsRunning() {
        String packageName = m_context.getPackageName();
        ActivityManager activityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        // True when any process named exactly as the package exists, whatever its importance,
        // unlike isAppMainThreadOnForeground, which also requires the foreground level.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.processName != null && (packageName != null) && (packageName.equals(appProcess.processName))) {
                return true;
            }
        }
        return false;
    }

    public static String getAppPackageName() {
        return m_context.getPackageName();
    }
}
