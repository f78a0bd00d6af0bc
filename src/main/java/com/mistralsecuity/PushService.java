/*
 * Polls the push server over a plain TCP socket. onStartCommand reads the server address and user
 * from the intent and runs fetchAlarms on a new thread. fetchAlarms turns each well-formed reply
 * line into an ACTION_PUSH_NAME broadcast sent only to this package. Connection and read failures
 * are logged, not thrown. START_NOT_STICKY means the system does not recreate the service on its
 * own, so only a new start request runs it again.
 */
package com.mistralsecuity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tech.util.LogUtil;
import com.util.IntentUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The own push service: each start (the first, and each by PollingUtils) asks the push server at
 * IP:PORT, off the main thread, for the alarms queued for user ID ("GET <ID>"; one
 * "CID|ZONE|ZONE_NAME|TIME" line back for each) and broadcasts each as ACTION_PUSH_NAME.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no server or user, so nothing is fetched.
        if (intent != null) {
            String strIp = intent.getStringExtra("IP");
            int nPort = intent.getIntExtra("PORT", 0);
            String strId = intent.getStringExtra("ID");
            // Socket I/O may not run on the main thread, so the fetch gets its own thread.
            new Thread(() -> fetchAlarms(strIp, nPort, strId)).start();
        }
        return START_NOT_STICKY;
    }

    private void fetchAlarms(String strIp, int nPort, String strId) {
        try (Socket socket = new Socket()) {
            // The connect and each read give up after 10 seconds, so an unreachable or silent
            // server ends in the catch below.
            socket.connect(new InetSocketAddress(strIp, nPort), 10000);
            socket.setSoTimeout(10000);
            // Autoflush with println sends the request line at once.
            new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println("GET " + strId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            int nCount = 0;
            for (String strLine; (strLine = reader.readLine()) != null; ) {
                // The -1 limit keeps trailing and inner empty fields, so "3401|0||20261217093100"
                // still gives four fields, with an empty zone name.
                String[] fields = strLine.split("\\|", -1);
                if (fields.length != 4) {
                    LogUtil.e("PushService: bad line " + strLine);
                    continue;
                }
                Intent intent = new Intent(IntentUtil.ACTION_PUSH_NAME).setPackage(getPackageName());
                intent.putExtra("ALARM_CID", fields[0]);
                intent.putExtra("ALARM_ZONE", fields[1]);
                intent.putExtra("ALARM_ZONE_NAME", fields[2]);
                intent.putExtra("ALARM_TIME", fields[3]);
                sendBroadcast(intent);
                nCount++;
            }
            LogUtil.d("PushService: " + nCount + " alarms for user " + strId);
        } catch (Exception e) {
            LogUtil.e("PushService: push server " + strIp + ":" + nPort + " not reached: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
