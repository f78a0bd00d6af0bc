/*
 * Alarm screen: onCreate puts the text from getAlarmText(getIntent()) into the alarm view, and the
 * stop button silences the app-wide alarm sound before it closes the screen. Subclasses change
 * only the text.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.MaApplication;
import com.mistralsecuity.R;
import com.util.PushUtil;

/**
 * Shows an alarm's details; its button stops the alarm sound and closes the screen.
 */
public class MaDeviceAlarmDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);
        ((TextView) findViewById(R.id.alarm_text)).setText(getAlarmText(getIntent()));
        findViewById(R.id.alarm_stop).setOnClickListener(v -> {
            MaApplication.stopPlaySound();
            finish();
        });
    }

    /**
     * The text is built from the intent's zone, zone name, CID and time extras, with the time
     * shown as given. A missing ALARM_ZONE int extra reads as -1.
     */
    protected String getAlarmText(Intent intent) {
        return PushUtil.getAlarmText(intent.getIntExtra("ALARM_ZONE", -1), intent.getStringExtra("ALARM_ZONE_NAME"),
                intent.getStringExtra("ALARM_CID"), intent.getStringExtra("ALARM_TIME"));
    }
}
