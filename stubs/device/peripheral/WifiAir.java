package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the Wi-Fi around the phone, as its WifiManager sees it (a Robolectric shadow:
 * {@code @Config(shadows = WifiAir.class)}). The access points in range are the scan results. The
 * phone joins a network it enables when an access point of that SSID is in range and the key fits,
 * and disconnect() drops it; the link shows in getConnectionInfo() and as ConnectivityManager's
 * Wi-Fi and active network. Gateways use the same air to join networks and to come and go.
 */
@Implements(WifiManager.class)
public class WifiAir extends ShadowWifiManager {

    /** An access point: open when its key is "". A phone on it gets the address phoneIp. */
    public static final class AccessPoint {
        public final String ssid;
        public final String bssid;
        public final String capabilities;
        public final String key;
        public final int level;
        final String phoneIp;

        AccessPoint(String ssid, String bssid, String capabilities, String key, int level, String phoneIp) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.capabilities = capabilities;
            this.key = key;
            this.level = level;
            this.phoneIp = phoneIp;
        }
    }

    private final List<AccessPoint> air = new CopyOnWriteArrayList<>();
    private AccessPoint link;

    public static WifiAir of(Context context) {
        return (WifiAir) Shadow.extract(context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    public AccessPoint add(String ssid, String bssid, String capabilities, String key, int level, String phoneIp) {
        AccessPoint ap = new AccessPoint(ssid, bssid, capabilities, key, level, phoneIp);
        air.add(ap);
        return ap;
    }

    /** The access point goes off the air; a phone on it loses its link. */
    public synchronized void remove(AccessPoint ap) {
        air.remove(ap);
        if (link == ap) drop();
    }

    public List<AccessPoint> inRange() {
        return new ArrayList<>(air);
    }

    public synchronized AccessPoint link() {
        return link;
    }

    /** The access point of this SSID in range whose key is this one, or null. */
    public AccessPoint find(String ssid, String key) {
        for (AccessPoint ap : air) {
            if (ap.ssid.equals(ssid) && ap.key.equals(key)) return ap;
        }
        return null;
    }

    /** The phone saves a network and joins it, as a user does in the system settings. */
    public void join(String ssid, String key) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (!key.isEmpty()) config.preSharedKey = "\"" + key + "\"";
        enableNetwork(addNetwork(config), true);
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>();
        for (AccessPoint ap : air) results.add(ShadowScanResult.newInstance(ap.ssid, ap.bssid, ap.capabilities, ap.level, 2437));
        return results;
    }

    @Implementation
    @Override
    protected synchronized boolean enableNetwork(int networkId, boolean attemptConnect) {
        super.enableNetwork(networkId, attemptConnect);
        WifiConfiguration config = getWifiConfiguration(networkId);
        if (attemptConnect && config != null) {
            drop();
            AccessPoint ap = find(unquote(config.SSID), unquote(config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0]));
            if (ap != null) connect(ap, networkId);
        }
        return true;
    }

    @Implementation
    protected synchronized boolean disconnect() {
        drop();
        return true;
    }

    private void connect(AccessPoint ap, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ap.ssid);
        shadow.setBSSID(ap.bssid);
        shadow.setNetworkId(networkId);
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        try {
            shadow.setInetAddress(InetAddress.getByName(ap.phoneIp));
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
        setConnectionInfo(info);
        link = ap;
        network(true);
    }

    private void drop() {
        setConnectionInfo(ShadowWifiInfo.newInstance());
        link = null;
        network(false);
    }

    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null); // null clears every network
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    private static String unquote(String s) {
        return s == null ? "" : s.replaceAll("^\"(.*)\"$", "$1");
    }
}
