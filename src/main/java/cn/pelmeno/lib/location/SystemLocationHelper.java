/*
 * Wraps the platform LocationManager so callers get a device position plus an address text through
 * one LocationCallback. The constructor builds the manager and a shared listener. The caller sets
 * the callback, then startLocating checks permission and provider state, reports any cached fix at
 * once and registers the listener for live updates. Each fix, cached or live, passes through
 * reverseGeocode before onSuccess, so one start can deliver several successes until stopLocating
 * removes the listener.
 */
package cn.pelmeno.lib.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * 系统定位助手类
 * 使用Android系统自带的定位功能
 */
public class SystemLocationHelper {

    /**
     * onSuccess can fire more than once per start, and its address is never null because
     * reverseGeocode falls back to fixed text.
     */
    public interface LocationCallback {

        /**
         * 定位成功的回调
         *
         * @param location  位置信息
         * @param address   地址信息
         */
        void onSuccess(Location location, String address);

        /**
         * 定位失败的回调
         *
         * @param error     错误信息
         */
        void onError(String error);
    }

    private final Context context;
    /**
     * Stays null if initialisation fails; the public methods test for that before use.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Read at each delivery rather than captured, so setting a new callback redirects results from
     * a listener that is already registered.
     */
    private LocationCallback callback;

    /**
     * Initialises before any callback can be set, so a failure here is only logged.
     */
    public SystemLocationHelper(Context context) {
        this.context = context;
        initLocationManager();
    }

    /**
     * 设置定位回调
     *
     * @param callback 回调接口
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始定位
     */
    public void startLocating() {
        // With no manager, the call re-runs initialisation and returns without locating; only a
        // later call requests a fix.
        if (locationManager == null) {
            initLocationManager();
            return;
        }

        // Either fine or coarse permission is enough; the request is refused only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onError("请授予定位权限");
            }
            return;
        }

        // Only the GPS and network providers count here.
        if (!isLocationEnabled()) {
            if (callback != null) {
                callback.onError("请开启定位服务");
            }
            return;
        }

        // 首先尝试获取最后一次的位置
        Location lastLocation = getBestLastKnownLocation();
        // A cached fix is reported at once so the caller sees a position before the first live
        // update; updates are still requested, so onSuccess may follow again.
        if (lastLocation != null) {
            String address = reverseGeocode(lastLocation);
            if (callback != null) {
                callback.onSuccess(lastLocation, address);
            }
        }

        // 请求位置更新
        requestLocationUpdates();
    }

    /**
     * 停止定位：移除位置更新，调用方丢弃本对象前调用
     */
    public void stopLocating() {
        // Until this runs, the system keeps delivering to the listener, which refers back to this
        // helper.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 检查位置服务是否开启
     */
    public boolean isLocationEnabled() {
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 获取最后一次已知的最佳位置
     */
    private Location getBestLastKnownLocation() {
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Accuracy is a radius in metres, so smaller wins: a 50 m GPS fix and a 20 m network
            // fix yield the network one. Age is ignored.
            if (location != null && (bestLocation == null || 
                location.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    /**
     * 初始化定位管理器
     */
    private void initLocationManager() {
        try {
            // 获取LocationManager
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // 定义定位监听器
            locationListener = new LocationListener() {
                // Geocoding runs synchronously on the thread delivering the update, before the
                // callback sees the fix; fixes arriving with no callback set are dropped.
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null && callback != null) {
                        String address = reverseGeocode(location);
                        callback.onSuccess(location, address);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override
                public void onProviderEnabled(String provider) {}

                // Reported as an error, but the listener stays registered.
                @Override
                public void onProviderDisabled(String provider) {
                    if (callback != null) {
                        callback.onError("定位服务已关闭，请开启后重试");
                    }
                }
            };
        } catch (Exception e) {
            Log.e("SystemLocationHelper", "初始化定位服务失败: " + e.getMessage());
            if (callback != null) {
                callback.onError("初始化定位服务失败");
            }
        }
    }

    /**
     * 请求位置更新
     */
    private void requestLocationUpdates() {
        // 设置定位条件
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);

        // Only enabled providers are considered; a null result leads to the network-then-GPS
        // branch below.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            try {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // At most one update per 5000 ms, and only after moving at least 10 m.
                    locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);
                }
            } catch (Exception e) {
                Log.e("SystemLocationHelper", "请求定位更新失败: " + e.getMessage());
                if (callback != null) {
                    callback.onError("无法获取位置信息");
                }
            }
        } else {
            // 如果没有可用的provider，尝试使用网络定位，其次使用GPS
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        5000, 10, locationListener);
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        5000, 10, locationListener);
            }
        }
    }

    /**
     * 获取位置的详细地址
     */
    private String reverseGeocode(Location location) {
        // Asks for at most one address; any exception from the lookup is logged and turns into the
        // fallback text.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = 
                geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                // Joins every address line with a space and trims the last one: "1 Main St" and
                // "Springfield" give "1 Main St Springfield". A max index of -1 means no lines and
                // yields an empty string, not the fallback.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append(" ");
                }
                return sb.toString().trim();
            }
        } catch (Exception e) {
            Log.e("SystemLocationHelper", "获取地址信息失败: " + e.getMessage());
        }
        return "无法获取具体地址";
    }
}
