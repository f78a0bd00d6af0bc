/*
 * Stand-in for the own push server that the alarm panel reports to, on 127.0.0.1: it queues
 * alarms per user ID and hands a user's queue to PushService. Run: java stubs/pushserver/PushServer.java PORT
 * One request line a connection, answered, then closed: "PUT <ID> CID|ZONE|ZONE_NAME|TIME" queues
 * an alarm ("OK"); "GET <ID>" takes the user's queue, one "CID|ZONE|ZONE_NAME|TIME" line each.
 */
package pushserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer implements Closeable {
    private final ServerSocket m_server;
    private final Map<String, List<String>> m_alarms = new HashMap<>();

    public PushServer(int nPort) throws IOException {
        m_server = new ServerSocket(nPort, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return m_server.getLocalPort();
    }

    public synchronized void add(String strId, String strAlarm) {
        m_alarms.computeIfAbsent(strId, k -> new ArrayList<>()).add(strAlarm);
    }

    private synchronized List<String> take(String strId) {
        List<String> alarms = m_alarms.remove(strId);
        return alarms == null ? new ArrayList<>() : alarms;
    }

    private void serve() {
        while (!m_server.isClosed()) {
            try (Socket socket = m_server.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter writer = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.UTF_8);
                String[] words = String.valueOf(reader.readLine()).split(" ", 3);
                if (words.length == 2 && words[0].equals("GET")) {
                    for (String strAlarm : take(words[1])) {
                        writer.println(strAlarm);
                    }
                } else if (words.length == 3 && words[0].equals("PUT")) {
                    add(words[1], words[2]);
                    writer.println("OK");
                } else {
                    writer.println("ERROR");
                }
                writer.flush();
            } catch (IOException e) {
                if (!m_server.isClosed()) {
                    System.err.println("push server: " + e);
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        m_server.close();
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(Integer.parseInt(args[0]));
        System.out.println("push server on 127.0.0.1:" + server.getPort());
        Thread.sleep(Long.MAX_VALUE);
    }
}
