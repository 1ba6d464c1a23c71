/*
 * Drives the app's start-up paths in Robolectric against lights registered with lights.add. It
 * checks which lights end up counted and messaged on the home network, on a light's own access
 * point and with Wi-Fi off, and opens two launcher entries. Each test builds activities by hand
 * and follows the intents they start through next, so a screen only exists once the test asks for
 * it. LocalDevMng is a singleton: the base class clears its selected devices and direct device
 * before each test, but its state carries across launches within one test.
 */
package com.bridatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LightWifiApplication;
import com.bridatix.data.LocalDevMng;
import com.bridatix.ui.ColorPanMainActivity;
import com.bridatix.ui.StartActivity;
import com.bridatix.ui.TestGetCmdActivity;
import com.bridatix.ui.WelcomeHelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.LightStandIn;

public class LaunchTest extends LightsTestBase {

    @Test
    public void localLaunchCountsLightsAndGivesThemTheTime() throws Exception {
        // All three devices are configured, but only two are of type LIGHT, and launchLocal waits
        // for the selected count to reach the number of configured LIGHT devices, here 2.
        LightStandIn.Light a = lights.add("LIGHT", "18fe34a1b2c3", true);
        LightStandIn.Light b = lights.add("LIGHT", "18fe34d4e5f6", true);
        LightStandIn.Light plug = lights.add("PLUG", "18fe34000001", true);
        ColorPanMainActivity main = launchLocal();
        // The device counter shows "2", with the plug left out.
        assertEquals("2", ((TextView) main.findViewById(R.id.id_color_pad_main_devicenumber)).getText());
        assertNotNull(a.last("time", 2000));
        assertNotNull(b.last("time", 2000));
        // The plug must not have received a time message.
        assertNull(plug.last("time", 300));
    }

    @Test
    public void wifiOffShowsErrorAndScansNothing() throws Exception {
        lights.add("LIGHT", "18fe34a1b2c3", true);
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the Wi-Fi-unavailable error asking the user to connect to a Wi-Fi
        // network.
        assertEquals("当前WIFI不可用,请连接WIFI网络!", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(start.isFinishing());
        // The real-time sleep and the further looper idle give any scan already begun time to
        // report, so the empty selection and the absence of a next activity show that no scan ran.
        Thread.sleep(700);
        idle(2000);
        assertTrue(LocalDevMng.getInstance().getSelectedDevices().isEmpty());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void lightsAccessPointGivesDirectModeWithThatLight() throws Exception {
        LightStandIn.Light light = lights.add("LIGHT", "18fe34a1b2c3", true);
        // The SSID is "ESP_" plus the last six hex digits of the light's MAC in capitals, so
        // 18fe34a1b2c3 gives ESP_A1B2C3; joining it is what puts the app in direct mode with that
        // light.
        connectWifi("ESP_A1B2C3");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // waitFor gives up silently after 8 s, so if the direct device never appears it is the
        // mode assertion that fails.
        waitFor(() -> LocalDevMng.getInstance().mDirectDevice != null);
        assertEquals(LightWifiApplication.OperationMode.AP_DIRECT, LightWifiApplication.getInstance().getMode());
        ColorPanMainActivity main = next(start, ColorPanMainActivity.class);
        assertNotNull(light.last("time", 2000));
        main.findViewById(R.id.id_colorpad_main_btnopenLight).performClick();
        // The toast says the turn-on command was sent.
        assertEquals("开灯命令已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(1, light.last("onoff", 2000).getInt("on"));

        // a later launch on the home network is local again
        main = launchLocal();
        // launchLocal does not clear mDirectDevice, and the count of 1 shows that the home-network
        // launch lists the one configured light again.
        assertEquals("1", ((TextView) main.findViewById(R.id.id_color_pad_main_devicenumber)).getText());
    }

    @Test
    public void lightsOffWithoutLightsSaysNoDevice() throws Exception {
        ColorPanMainActivity main = launchLocal();
        main.findViewById(R.id.id_colorpad_main_btncloseLight).performClick();
        // With no lights, launchLocal's wait for zero selected devices ends at once; pressing off
        // then shows the no-device-found send error.
        assertEquals("当前未发现设备,发送错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clockRepliesReachTheTestScreenParsed() throws Exception {
        lights.add("LIGHT", "18fe34a1b2c3", true);
        launchLocal();
        // The screen is found by its launcher label, "command test", as the home screen lists it.
        TestGetCmdActivity screen = (TestGetCmdActivity) openLauncherEntry("命令测试");
        screen.findViewById(R.id.id_mainlayout_sendget_clock).performClick();
        // Ten "sno" log lines starting with "jo2=" stand for ten parsed clock replies. waitFor
        // does not fail on timeout, so the count is asserted again on the next line.
        waitFor(() -> ShadowLog.getLogsForTag("sno").stream().filter(l -> l.msg.startsWith("jo2=")).count() == 10);
        assertEquals(10, ShadowLog.getLogsForTag("sno").stream().filter(l -> l.msg.startsWith("jo2=")).count());
    }

    @Test
    public void helpShowsItsTextAndBackFinishes() throws Exception {
        // This is the launcher entry labelled "help".
        WelcomeHelpActivity help = (WelcomeHelpActivity) openLauncherEntry("帮助");
        // "照明" means lighting.
        assertTrue(((TextView) help.findViewById(R.id.id_welcome_help_text)).getText().toString().contains("照明"));
        help.findViewById(R.id.id_welcome_help_back).performClick();
        assertTrue(help.isFinishing());
    }
}
