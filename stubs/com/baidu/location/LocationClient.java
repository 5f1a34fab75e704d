// Stand-in for the Baidu location SDK (a device plus Baidu's server): the location client.
// start() hands the listeners the device's last known location (GPS first, else network), and again
// every scanSpan ms while started when scanSpan > 0; stop() stops that. No reverse geocoding.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
    private final Context context;
    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new LocationTick(this);
    private LocationClientOption option = new LocationClientOption();
    private String accessKey;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * The key is only stored here; Baidu's client sends it to Baidu's server, which refuses a
     * wrong key.
     */
    public void setAK(String accessKey) {
        this.accessKey = accessKey;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(tick);
        started = true;
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    void deliver() {
        if (!started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        BDLocation location = null;
        if (last != null) {
            location = new BDLocation(last, BDLocation.TypeGpsLocation);
        } else {
            last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                location = new BDLocation(last, BDLocation.TypeNetWorkLocation);
            }
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
        // Any positive span repeats here, but Baidu's client repeats only for spans of at least
        // 1000 ms and locates once otherwise.
        if (option.scanSpan > 0) {
            handler.postDelayed(tick, option.scanSpan);
        }
    }
}
