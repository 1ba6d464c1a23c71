package com.bridatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bridatix.data.LocalDevMng;
import com.bridatix.ui.ColorPanMainActivity;
import com.bridatix.ui.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.LightStandIn;

/** Runs the app under Robolectric with the light stand-in as the lights. */
@RunWith(RobolectricTestRunner.class)
public abstract class LightsTestBase {

    protected LightStandIn lights;

    @Before
    public void startLights() throws Exception {
        lights = LightStandIn.start();
        LocalDevMng.getInstance().getSelectedDevices().clear();
        LocalDevMng.getInstance().mDirectDevice = null;
    }

    @After
    public void stopLights() {
        lights.close();
    }

    /** Connects the phone's Wi-Fi to ssid; the scan results show the given access points. */
    protected static void connectWifi(String ssid, String... scannedAps) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        ScanResult[] aps = new ScanResult[scannedAps.length];
        for (int i = 0; i < aps.length; i++) {
            aps[i] = ShadowScanResult.newInstance(scannedAps[i], "18:fe:34:00:00:0" + i, "", -40, 2412);
        }
        shadowOf(wm).setScanResults(Arrays.asList(aps));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper's tasks that are due within ms. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while background threads work, until the condition holds (8 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** The activity that from started last, created and resumed; null when it started none. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the app's launcher entry with this label as the home screen resolves it; created and resumed. */
    protected static Activity openLauncherEntry(String label) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            if (label.contentEquals(info.loadLabel(pm))) {
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, new Intent(main).setClassName(app, info.activityInfo.name)).setup().get();
            }
        }
        throw new AssertionError("no launcher entry " + label);
    }

    /** Launches as the user does on a home network with the stand-in's lights; returns the main screen. */
    protected ColorPanMainActivity launchLocal(String... scannedAps) throws Exception {
        connectWifi("Home", scannedAps);
        final long count = lights.lights.stream().filter(l -> l.configured && l.type.equals("LIGHT")).count();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> LocalDevMng.getInstance().getSelectedDevices().size() == count);
        idle(2000);
        return next(start, ColorPanMainActivity.class);
    }
}
