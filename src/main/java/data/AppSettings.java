package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelmelix.m2sdk.business.models.SimSlot;
import com.pelmelix.resources.R;

import java.net.InetSocketAddress;

/**
 * The signal map's settings: the SIM slot whose cell it shows, whether animations are reduced, the crowd-source
 * coverage server, and the two addresses whose reachability tells that the network is up (host:port).
 */
public class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_SIM_SLOT = "sim_slot";
    public static final String KEY_REDUCE_MOTION = "reduce_motion";
    public static final String KEY_COVERAGE_API_ROOT = "coverage_api_root";
    public static final String KEY_REACHABILITY_DNS = "reachability_dns";
    public static final String KEY_REACHABILITY_SERVER = "reachability_server";
    private static AppSettings instance;
    public static boolean reduceMotion;
    public SimSlot simSlot;
    public String coverageApiRoot;
    private String dnsAddress;
    private String serverAddress;
    private final Context context;
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        load();
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    private void load() {
        simSlot = new SimSlot(preferences.getInt(KEY_SIM_SLOT, 0));
        reduceMotion = preferences.getBoolean(KEY_REDUCE_MOTION, false);
        coverageApiRoot = preferences.getString(KEY_COVERAGE_API_ROOT, context.getString(R.string.coverage_api_root));
        dnsAddress = preferences.getString(KEY_REACHABILITY_DNS, context.getString(R.string.reachability_dns));
        serverAddress = preferences.getString(KEY_REACHABILITY_SERVER, context.getString(R.string.reachability_server));
    }

    public InetSocketAddress getDnsAddress() {
        return address(dnsAddress);
    }

    public InetSocketAddress getServerAddress() {
        return address(serverAddress);
    }

    private static InetSocketAddress address(String hostAndPort) {
        int colon = hostAndPort.lastIndexOf(':');
        return new InetSocketAddress(hostAndPort.substring(0, colon), Integer.parseInt(hostAndPort.substring(colon + 1)));
    }

    /** Follows changes of the settings while the map is shown. */
    public void resume() {
        load();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void pause() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        load();
    }
}
