package com.activity;

import android.content.Intent;

import com.mistralsecuity.R;

/**
 * The alarm screen for a zone with a camera: it names the camera (DID) that the alarm concerns,
 * with the same stop button. A live picture would need the camera itself.
 */
public class MaAlarmVideoActivity extends MaDeviceAlarmDialogActivity {

    @Override
    protected String getAlarmText(Intent intent) {
        return getString(R.string.alarm_camera, intent.getStringExtra("DID"));
    }
}
