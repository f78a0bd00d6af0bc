/*
 * Robolectric tests of MaApplication's push handling, alarm sound, push setup, receivers, storage
 * paths and process checks, covering the alarm screens, database, PushService and FcmPush that it
 * drives. Each test calls static methods or sends broadcasts, then idles the main looper so that
 * posted work and receivers run before the asserts. The results are read back from shadows:
 * recorded broadcasts, started activities and services, notifications, scheduled alarms, the
 * vibrator, and the private MediaPlayer.
 */
package com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.activity.MaAlarmVideoActivity;
import com.activity.MaDeviceAlarmDialogActivity;
import com.database.MaDataBase;
import com.mistralsecuity.PushService;
import com.mistralsecuity.R;
import com.ndk.manage.CtrlManage;
import com.ndk.manage.NetProcess;
import com.util.IntentUtil;
import com.util.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.webrtc.ContextUtils;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class MaApplicationTest {
    /**
     * The shadow MediaPlayer needs info for every source it is given, so setUp registers the
     * bundled beep with a 500 ms duration.
     */
    private static final DataSource BEEP = DataSource.toDataSource("android.resource://com.mistralsecuity/" + R.raw.beep);
    private Application m_app;
    private SharedPreferences m_prefs;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        // This is the same file SharedPreferencesUtil reads, so tests can set the login and sound
        // keys directly.
        m_prefs = m_app.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
        ShadowMediaPlayer.addMediaInfo(BEEP, new ShadowMediaPlayer.MediaInfo(500, 0));
        // Static state of MaApplication and of the panel stand-in survives between tests.
        MaApplication.setIsAppOnForeground(false);
        NetProcess.destroy(m_app);
        idle();
    }

    @After
    public void tearDown() {
        // m_timer may be null. Cancelling it keeps a task scheduled by one test from firing during
        // the next.
        if (MaApplication.m_timer != null) {
            MaApplication.m_timer.cancel();
        }
    }

    /**
     * Receivers and the posted Task listeners run on the main looper, so nothing they do is
     * visible until this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        m_app.sendBroadcast(intent);
        idle();
    }

    /**
     * Sends an alarm the way PushService does, with the zone as a String extra and a fixed raw
     * time, which the app is expected to show as 2026-12-17 09:30:00.
     */
    private void push(String strCid, String strZone, String strZoneName) {
        send(new Intent(IntentUtil.ACTION_PUSH_NAME).putExtra("ALARM_CID", strCid).putExtra("ALARM_ZONE", strZone)
                .putExtra("ALARM_ZONE_NAME", strZoneName).putExtra("ALARM_TIME", "20261217093000"));
    }

    private List<Intent> broadcasts(String strAction) {
        return shadowOf(m_app).getBroadcastIntents().stream().filter(i -> strAction.equals(i.getAction())).collect(Collectors.toList());
    }

    /**
     * Pops the next started activity, so each call gives a different one, and null once none are
     * left.
     */
    private Intent nextActivity() {
        return shadowOf(m_app).getNextStartedActivity();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static MediaPlayer player() throws Exception {
        Field field = MaApplication.class.getDeclaredField("m_mediaPlay");
        field.setAccessible(true);
        return (MediaPlayer) field.get(null);
    }

    private boolean isVibrating() {
        return shadowOf((Vibrator) m_app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * Makes the only listed running process the package's ":push" process with this pid, so
     * process-name lookups see a non-main process.
     */
    private void setOtherProcess() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = m_app.getPackageName() + ":push";
        info.pid = android.os.Process.myPid();
        shadowOf((ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    /** Waits for PushService's thread to log its outcome. */
    private static String awaitPushServiceLog() throws InterruptedException {
        // PushService logs from its own thread, so the shadow log is polled 200 times at 50 ms,
        // about 10 seconds. Null means nothing arrived.
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("PushService:")) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void appStartsFromManifest() {
        assertTrue(m_app instanceof MaApplication);
        assertEquals(m_app, ContextUtils.getApplicationContext());
        assertFalse(ShadowLog.getLogsForTag("com.mistralsecuity").isEmpty());
        assertTrue(MaApplication.isInitPush());
        assertTrue(MaApplication.isAlarm());
        assertFalse(shadowOf(m_app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void alarmPushPopsUpTheScreenOfItsZone() throws Exception {
        // Links camera CAM-1 to zone 3, so the push for zone 3 opens the camera screen with that
        // DID.
        new MaDataBase(m_app).getWritableDatabase().execSQL("INSERT INTO ipc VALUES (?, ?)", new Object[]{"CAM-1", "3"});
        push("1130", "3", "Door");
        Intent intent = nextActivity();
        assertEquals(MaAlarmVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CAM-1", intent.getStringExtra("DID"));
        assertTrue(player().isPlaying());
        assertTrue(isVibrating());
        assertEquals(1, notifications().size());

        // Zone 4 has no camera and no name, so the plain dialog opens. Its String zone "4" arrives
        // as int 4, and its time arrives formatted.
        push("1130", "4", "");
        intent = nextActivity();
        assertEquals(MaDeviceAlarmDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("ALARM_ZONE", 0));
        assertEquals("2026-12-17 09:30:00", intent.getStringExtra("ALARM_TIME"));
    }

    @Test
    public void pushWithoutFourCharacterCidOrWithAlarmSwitchOffPopsNothingUp() throws Exception {
        // A three-character CID and a null CID are both ignored: no screen, no notification, no
        // status broadcast.
        push("113", "3", "Door");
        push(null, "3", "Door");
        assertNull(nextActivity());
        assertTrue(notifications().isEmpty());
        assertTrue(broadcasts("ARM_STATUS_CHANGED").isEmpty());

        // The setting broadcast changes the switch in the main process, where the receiver is.
        send(new Intent(IntentUtil.ACTION_SETTING_PARAM).putExtra("SETTING_WHAT", "SETTING_ISALARM").putExtra("SETTING_ISALARM", false));
        assertFalse(MaApplication.isAlarm());

        // With the switch off, even a valid alarm push starts nothing and plays no sound.
        push("1130", "3", "Door");
        assertNull(nextActivity());
        assertTrue(notifications().isEmpty());
        assertFalse(player().isPlaying());
    }

    @Test
    public void armStatePushNotifiesSetsPanelAndBroadcasts() {
        // Opens a panel session with handle 1, so status pushes can set its status.
        CtrlManage.getSingleton().startRun(1);
        // Each CID is paired with the status the test expects (2, 1 and 0) and with the title
        // string named after it. Only the first push has no zone name.
        String[] cids = {"3441", "1401", "3401"};
        int[] titles = {R.string.alarm_3441, R.string.alarm_1401, R.string.alarm_3401};
        for (int i = 0; i < 3; i++) {
            push(cids[i], "5", i == 0 ? "" : "Door");
            assertEquals(2 - i, CtrlManage.getSingleton().getDevStatus());
            assertEquals(2 - i, broadcasts("ARM_STATUS_CHANGED").get(i).getIntExtra("ARM_STATUS", -1));
            assertEquals(m_app.getString(titles[i]), notifications().get(i).extras.getString(Notification.EXTRA_TITLE));
        }
        // The notification text is the formatted time, then the zone (a bare number when there is
        // no name), then the status wording.
        assertEquals("2026-12-17 09:30:00 Zone 5 System stay armed", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("2026-12-17 09:30:00 Zone Door(5) System disarmed", notifications().get(1).extras.getString(Notification.EXTRA_TEXT));
        // Status pushes only notify and open no screen.
        assertNull(nextActivity());

        // Without a panel session the status is only broadcast.
        NetProcess.destroy(m_app);
        push("3441", "5", "");
        // The status stays at -1, so the push did not reach the panel, but the fourth broadcast
        // still went out.
        assertEquals(-1, CtrlManage.getSingleton().getDevStatus());
        assertEquals(4, broadcasts("ARM_STATUS_CHANGED").size());
    }

    @Test
    public void alarmSoundLoopsVibratesAndStops() throws Exception {
        // With no sound path set, the bundled beep plays on a loop and the device vibrates.
        MaApplication.playAlarmVoice();
        assertEquals(BEEP, shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        assertTrue(isVibrating());
        // Running the timer task directly has the same effect as the timer firing: sound and
        // vibration stop.
        MaApplication.m_task.run();
        assertFalse(player().isPlaying());
        assertFalse(isVibrating());

        DataSource siren = DataSource.toDataSource("/sdcard/siren.mp3");
        ShadowMediaPlayer.addMediaInfo(siren, new ShadowMediaPlayer.MediaInfo(500, 0));
        m_prefs.edit().putString("ALARM_SOUND_PATH", "/sdcard/siren.mp3").commit();
        MaApplication.playAlarmVoice();
        assertEquals(siren, shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        MaApplication.setIsRunning(false);
        assertFalse(player().isPlaying());
        assertFalse(isVibrating());

        // A sound file that can't be read falls back to the bundled beep; a device throws on a bad state.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new IOException());
        m_prefs.edit().putString("ALARM_SOUND_PATH", "/sdcard/gone.mp3").commit();
        // ASSERT makes the shadow throw on any call made in the wrong player state, so the
        // fallback to the beep passes only if the player is moved through valid states.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        MaApplication.playAlarmVoice();
        assertEquals(BEEP, shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
    }

    @Test
    public void alarmScreensShowTheAlarmAndStopTheSound() throws Exception {
        // The dialog shows the time as given, so this extra already carries it formatted.
        Intent intent = new Intent(m_app, MaDeviceAlarmDialogActivity.class).putExtra("ALARM_ZONE", 4)
                .putExtra("ALARM_ZONE_NAME", "Hall").putExtra("ALARM_CID", "1130").putExtra("ALARM_TIME", "2026-12-17 09:30:00");
        MaDeviceAlarmDialogActivity[] screens = {
                Robolectric.buildActivity(MaDeviceAlarmDialogActivity.class, intent).setup().get(),
                Robolectric.buildActivity(MaAlarmVideoActivity.class, new Intent().putExtra("DID", "CAM-1")).setup().get()};
        assertEquals("2026-12-17 09:30:00\nZone Hall(4)\nCID 1130", ((TextView) screens[0].findViewById(R.id.alarm_text)).getText().toString());
        assertEquals("Camera CAM-1", ((TextView) screens[1].findViewById(R.id.alarm_text)).getText().toString());
        for (MaDeviceAlarmDialogActivity screen : screens) {
            // The sound is restarted before each click, so each screen's stop button is tested on
            // a playing player.
            MaApplication.playAlarmVoice();
            screen.findViewById(R.id.alarm_stop).performClick();
            assertFalse(player().isPlaying());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void ownPushServiceFetchesTheUsersAlarmsEveryMinute() throws Exception {
        // With the default preferences (no auto login, empty IP, port 0), no service is started.
        MaApplication.setupPushService();
        Intent started = shadowOf(m_app).getNextStartedService();
        assertNull(started);

        try (PushServer server = new PushServer(0)) {
            // User 7 has two queued alarms and user 8 has one, so only user 7's two should come
            // back. The second line has an empty zone name.
            server.add("7", "1130|3|Door|20261217093000");
            server.add("7", "3401|0||20261217093100");
            server.add("8", "1130|9|Garage|20261217093200");
            m_prefs.edit().putBoolean("AUTO_LOGIN", true).putString("LOGIN_IP", "127.0.0.1")
                    .putInt("LOGIN_PORT", server.getPort()).putString("LOGIN_USER_ID", "7").commit();
            MaApplication.setupPushService();
            started = shadowOf(m_app).getNextStartedService();
            assertEquals(PushService.class.getName(), started.getComponent().getClassName());
            AlarmManager am = (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
            // setupPushService starts the service at once and schedules repeats every 60 seconds.
            assertEquals(60000, shadowOf(am).peekNextScheduledAlarm().interval);

            // Robolectric only records the start, so the service is driven by hand. Its worker
            // thread still does real socket I/O.
            Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
            assertEquals("PushService: 2 alarms for user 7", awaitPushServiceLog());
            // The worker sends the broadcasts, but they are delivered on the main looper, hence
            // the idle.
            idle();
            // Only the 1130 alarm opens a screen: the plain dialog, because no camera is linked in
            // this test. The 3401 alarm only broadcasts status 0.
            assertEquals(MaDeviceAlarmDialogActivity.class.getName(), nextActivity().getComponent().getClassName());
            assertNull(nextActivity());
            assertEquals(0, broadcasts("ARM_STATUS_CHANGED").get(0).getIntExtra("ARM_STATUS", -1));

            // stopMeianPush cancels the repeating alarm and stops the service.
            MaApplication.stopMeianPush();
            assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
            assertEquals(PushService.class.getName(), shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
        }
        // The server is closed now: the next poll logs it and goes on.
        ShadowLog.reset();
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 2);
        // fetchAlarms catches the failure, so it is only logged.
        assertTrue(awaitPushServiceLog().contains("not reached"));
    }

    @Test
    public void fcmTokenIsSavedAnnouncedRenewedAndDropped() {
        // After the flag is cleared, two calls in a row still give a single ACTION_UPDATE_PUSH
        // broadcast.
        MaApplication.setIsInitPush(false);
        MaApplication.initPush(m_app);
        MaApplication.initPush(m_app);
        // The token arrives through a listener posted to the main looper, so it is saved only
        // after this idle.
        idle();
        String strToken = SharedPreferencesUtil.getPushToken();
        assertFalse(strToken.isEmpty());
        assertEquals(1, broadcasts(IntentUtil.ACTION_UPDATE_PUSH).size());

        // getNewToken deletes the token and gets a new one, which differs from the first and is
        // announced again.
        MaApplication.getNewToken();
        idle();
        assertNotEquals(strToken, SharedPreferencesUtil.getPushToken());
        assertEquals(2, broadcasts(IntentUtil.ACTION_UPDATE_PUSH).size());

        MaApplication.destroyPushService(m_app);
        assertEquals(PushService.class.getName(), shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tokenUpdateIsSyncedToTheRunningPanelInTheForeground() {
        m_prefs.edit().putString("PUSH_TOKEN", "token-1").commit();
        CtrlManage.getSingleton().startRun(1);
        send(new Intent(IntentUtil.ACTION_UPDATE_PUSH));
        assertNull(CtrlManage.getSingleton().getToken());

        MaApplication.setIsAppOnForeground(true);
        // In the foreground, with a session running, the update makes the panel read PUSH_TOKEN.
        // In the background, shown just above, its token stayed unset.
        send(new Intent(IntentUtil.ACTION_UPDATE_PUSH));
        assertEquals("token-1", CtrlManage.getSingleton().getToken());
    }

    @Test
    public void screenOffStopsTheSessionInTheForeground() {
        CtrlManage.getSingleton().startRun(1);
        // Screen-off in the background leaves the session running.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(CtrlManage.getSingleton().isRunning());

        MaApplication.setIsAppOnForeground(true);
        // In the foreground it stops the session and clears the foreground flag.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(CtrlManage.getSingleton().isRunning());
        assertFalse(MaApplication.getIsAppForeground());
    }

    @Test
    public void storagePathsAreCreated() {
        // Without mounted external storage, the root is the app's files directory.
        assertEquals(m_app.getFilesDir().toString(), MaApplication.getRootPath());

        // Once storage is mounted, the root moves to a package folder on it, and its Local and
        // Picture folders exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String strRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.mistralsecuity";
        assertEquals(strRoot, MaApplication.getRootPath());
        assertEquals(strRoot + "/Local", MaApplication.getLocalVideoPath());
        assertEquals(strRoot + "/Picture", MaApplication.getPicPath());
        assertTrue(new File(strRoot + "/Local").isDirectory());
        assertTrue(new File(strRoot + "/Picture").isDirectory());
    }

    @Test
    public void processChecks() {
        // With the default process list this process counts as the main one, so all four checks
        // pass.
        assertTrue(MaApplication.isMainProcess());
        assertEquals("com.mistralsecuity", MaApplication.getCurProcessName(m_app));
        assertTrue(MaApplication.isAppMainThreadOnForeground());
        assertTrue(MaApplication.checkMainAppIsRunning());

        // Once the only listed process with this pid is named ":push", every check that depends on
        // the process list fails.
        setOtherProcess();
        assertFalse(MaApplication.isMainProcess());
        assertFalse(MaApplication.isAppMainThreadOnForeground());
        assertFalse(MaApplication.checkMainAppIsRunning());
    }
}
