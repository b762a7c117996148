package peripheral;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * Stand-in for a Wi-Fi gateway (set up through step1 ... step6). It puts its own open access point
 * in the air, named by eight dash-separated parts, and serves on it, at 192.168.0.1:50000, the
 * setup protocol: each read is one command, with no terminator. "scan" answers the networks it
 * sees, one "ssid TAB level" per line, lines joined by CRLF; "set_host_name TAB name" names it;
 * "join TAB n TAB key" joins the n-th network of the last scan (from 1) when the key fits, after
 * which it leaves the air and reports itself online to the server.
 * <p>
 * The phone reaches it through the JVM's SOCKS setting: {@link #start()} points socksProxyHost at a
 * small SOCKS 5 stand-in on 127.0.0.1, which lets a phone on the gateway's access point through to
 * 192.168.0.1:50000 and refuses everything else, so that address is never contacted.
 */
public class WifiGateway {
    private static final byte[] GATEWAY = {(byte) 192, (byte) 168, 0, 1};
    private static final int PORT = 50000;
    private static ServerSocket socks;
    private static volatile WifiGateway current;

    public final String ssid;
    public final String mac;
    public String hostName;
    /** The network it joined, or null. */
    public volatile WifiAir.AccessPoint joined;
    private final WifiAir air;
    private final Store store;
    private WifiAir.AccessPoint accessPoint;
    private List<WifiAir.AccessPoint> listed = new ArrayList<>();

    public WifiGateway(WifiAir air, Store store, String ssid, String mac) {
        this.air = air;
        this.store = store;
        this.ssid = ssid;
        this.mac = mac;
    }

    /** Its access point goes on the air, and the phone's sockets go through the SOCKS stand-in. */
    public WifiGateway start() throws IOException {
        accessPoint = air.add(ssid, mac, "[ESS]", "", -45, "192.168.0.100");
        current = this;
        synchronized (WifiGateway.class) {
            if (socks == null) {
                socks = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                Thread accept = new Thread(WifiGateway::accept, "socks");
                accept.setDaemon(true);
                accept.start();
            }
        }
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(socks.getLocalPort()));
        return this;
    }

    private static void accept() {
        while (true) {
            try {
                final Socket s = socks.accept();
                Thread t = new Thread(() -> connect(s), "socks-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** SOCKS 5 without authentication: CONNECT to the gateway from its access point, or refused. */
    private static void connect(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            in.readUnsignedByte();
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 0});
            byte[] request = new byte[4];
            in.readFully(request);
            byte[] address = new byte[request[3] == 1 ? 4 : request[3] == 4 ? 16 : in.readUnsignedByte()];
            in.readFully(address);
            int port = in.readUnsignedShort();
            WifiGateway gateway = current;
            boolean through = request[1] == 1 && port == PORT && Arrays.equals(address, GATEWAY)
                    && gateway != null && gateway.accessPoint != null && gateway.air.link() == gateway.accessPoint;
            out.write(new byte[]{5, (byte) (through ? 0 : 5), 0, 1, 0, 0, 0, 0, 0, 0});
            if (through) gateway.serve(in, out);
        } catch (IOException e) {
            // the phone closed the connection
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            String[] command = new String(buffer, 0, n, StandardCharsets.US_ASCII).split("\t");
            if (command[0].equals("scan")) {
                listed = air.inRange();
                listed.remove(accessPoint);
                List<String> lines = new ArrayList<>();
                for (WifiAir.AccessPoint ap : listed) lines.add(ap.ssid + "\t" + ap.level);
                out.write(String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
            } else if (command[0].equals("set_host_name") && command.length == 2) {
                hostName = command[1];
            } else if (command[0].equals("join") && command.length == 3) {
                WifiAir.AccessPoint ap = listed.get(Integer.parseInt(command[1]) - 1);
                if (ap.key.equals(command[2])) {
                    joined = ap;
                    air.remove(accessPoint);
                    accessPoint = null;
                    store.gatewaysOnline.add(Store.mac(mac));
                    return;
                }
            }
        }
    }
}
