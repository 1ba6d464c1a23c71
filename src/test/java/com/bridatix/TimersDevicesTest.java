/*
 * Walks the timer and device screens that start from the main colour screen. It covers a fixed
 * weekly clock sent to one chosen light, a one-time delay clock on a directly connected light, and
 * adding an unconfigured light by one-key configuration, then finding it after a refresh. It also
 * covers the offer to join a light's access point. Screens are built one at a time from the
 * intents the previous screen started, and the messages each light received are read back with
 * last.
 */
package com.bridatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LocalDevMng;
import com.bridatix.ui.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import standin.LightStandIn.Light;

public class TimersDevicesTest extends LightsTestBase {

    @Test
    public void fixedTimeGoesToThePickedLightOnly() throws Exception {
        Light a = lights.add("LIGHT", "18fe34a1b2c3", true);
        Light b = lights.add("LIGHT", "18fe34d4e5f6", true);
        ColorPanMainActivity main = launchLocal();
        // The effect button shows the effect choices, and the fixed-time entry among them starts
        // the device picker.
        main.findViewById(R.id.id_color_pad_main_effectbtn).performClick();
        main.findViewById(R.id.id_slide_effect_fixtime).performClick();
        SelectDeviceFixedTimerActivity select = next(main, SelectDeviceFixedTimerActivity.class);
        ListView list = select.findViewById(R.id.id_device_select_list);
        // The list order is not fixed, so pos is whichever of the first two rows holds ESP_D4E5F6,
        // the name for b's MAC ending d4e5f6; the next line fails if row 1 does not hold it
        // either.
        int pos = list.getAdapter().getItem(0).equals("ESP_D4E5F6") ? 0 : 1;
        assertEquals("ESP_D4E5F6", list.getAdapter().getItem(pos));
        list.performItemClick(null, pos, 0);
        // Picking a light closes the picker, which has started FixedTimesActivity for that light.
        assertTrue(select.isFinishing());
        FixedTimesActivity fixed = next(select, FixedTimesActivity.class);
        TimePicker time = fixed.findViewById(R.id.id_fixed_times_timepicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        ((CheckBox) fixed.findViewById(R.id.id_fixed_times_week1)).setChecked(true);
        ((CheckBox) fixed.findViewById(R.id.id_fixed_times_week6)).setChecked(true);
        // Days 1 and 6 are expected as week 66, that is bit 1 (2) plus bit 6 (64).
        fixed.findViewById(R.id.id_fixed_times_set).performClick();
        assertNotNull(b.last("clock", 2000));
        synchronized (b) {
            // The clock is compared as JSON text, so the key order must match as well as the
            // values: not deleted, action 1, enabled, 07:30, week 66.
            assertEquals("{\"delete\":0,\"action\":1,\"enable\":1,\"minute\":30,\"hour\":7,\"week\":66}",
                    b.clocks[0].toString());
        }
        // a must get no clock.
        assertNull(a.last("clock", 200));
        // The toast says the timer is set.
        assertEquals("定时已设置", ShadowToast.getTextOfLatestToast());
        assertTrue(fixed.isFinishing());
    }

    @Test
    public void delayTimeOnTheDirectLightIsAOnceClockAtNowPlusN() throws Exception {
        Light light = lights.add("LIGHT", "18fe34a1b2c3", true);
        // Joining the light's own access point makes this a direct launch.
        connectWifi("ESP_A1B2C3");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> LocalDevMng.getInstance().mDirectDevice != null);
        ColorPanMainActivity main = next(start, ColorPanMainActivity.class);
        main.findViewById(R.id.id_color_pad_main_effectbtn).performClick();
        main.findViewById(R.id.id_slide_effect_delaytime).performClick();
        DelayTimeActivity delay = next(main, DelayTimeActivity.class);
        ((NumberPicker) delay.findViewById(R.id.id_delay_time_minutes)).setValue(90);
        ((ToggleButton) delay.findViewById(R.id.id_delay_time_onoff)).setChecked(false);
        // The delay is 90 minutes with the toggle off; now is read just before the click so the
        // expected time can be worked out from it.
        Calendar now = Calendar.getInstance();
        delay.findViewById(R.id.id_delay_time_set).performClick();
        JSONObject clock = light.last("clock", 2000);
        // late is the clock's minute of the day, minus now's minute of the day, minus 90. For
        // example, at 23:50 the light should get 01:20, and 80 - 1430 - 90 = -1440.
        int late = clock.getInt("hour") * 60 + clock.getInt("minute")
                - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE) - 90;
        // Adding 1440 and taking the remainder wraps past midnight, turning -1440 into 0; a result
        // of 1 allows for the minute changing between reading now and the click.
        assertTrue((late + 1440) % 1440 <= 1);
        // The test expects week 0 for a one-time clock and, on the next line, action 0 for the
        // toggle set to off.
        assertEquals(0, clock.getInt("week"));
        assertEquals(0, clock.getInt("action"));
        // The toast says the light turns off in 90 minutes.
        assertEquals("90分钟后关灯", ShadowToast.getTextOfLatestToast());
        assertTrue(delay.isFinishing());
    }

    @Test
    public void addedLightShowsAfterRefreshAndSelectModeCountsIt() throws Exception {
        lights.add("LIGHT", "18fe34a1b2c3", true);
        // fresh is added unconfigured, so launchLocal waits only for the first light and fresh is
        // left for one-key configuration.
        Light fresh = lights.add("LIGHT", "18fe34c0ffee", false);
        ColorPanMainActivity main = launchLocal();
        main.findViewById(R.id.id_color_pad_main_devicebtn).performClick();
        DevicelistsRemoteActivity list = next(main, DevicelistsRemoteActivity.class);
        GridView grid = list.findViewById(R.id.id_devicelist_remote_gridview);
        // The first grid tile carries the add control; its view is built from the adapter to reach
        // that button.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_devicelist_item_add).performClick();
        OneKeyConfigActivity config = next(list, OneKeyConfigActivity.class);
        // The SSID is filled in from the network that launchLocal connected.
        assertEquals("Home", ((EditText) config.findViewById(R.id.id_onekey_config_ssid)).getText().toString());
        ((EditText) config.findViewById(R.id.id_onekey_config_password)).setText("secret");
        config.findViewById(R.id.id_onekey_config_ok).performClick();
        // Configuration runs off the main thread, and waitFor keeps the main looper running until
        // the screen finishes.
        waitFor(config::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The toast says device ESP_C0FFEE joined the network.
        assertEquals("设备ESP_C0FFEE已加入网络", ShadowToast.getTextOfLatestToast());
        // The password typed on the screen reached fresh in its config message.
        assertEquals("secret", fresh.last("config", 0).getString("password"));

        idle(30000); // the auto refresh
        // Three tiles are the add tile plus the two lights, so the new light sits at position 2.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        TextView name = grid.getAdapter().getView(2, null, grid).findViewById(R.id.id_devicelist_item_name);
        assertEquals("ESP_C0FFEE", name.getText().toString());

        SwipeRefreshLayout swipe = list.findViewById(R.id.id_devicelist_remote_swipe);
        // The drag runs down from y 0 to 1500 at x 10, well past the pull that starts a refresh.
        touch(swipe, MotionEvent.ACTION_DOWN, 0);
        touch(swipe, MotionEvent.ACTION_MOVE, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 1500);
        touch(swipe, MotionEvent.ACTION_UP, 1500);
        assertTrue(swipe.isRefreshing());
        // the end of the spinner's animation, which Robolectric does not run, calls the listener
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The refresh must end with the spinner off; waitFor gives up silently, hence the
        // assertion that follows.
        waitFor(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());

        list.findViewById(R.id.id_devicelist_remote_action).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Checks that the popup is anchored on the action button.
        assertSame(list.findViewById(R.id.id_devicelist_remote_action), ReflectionHelpers.getField(menu, "mAnchor"));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(
                menu.getMenu().findItem(R.id.id_devicelist_actionmenu_select));
        // In select mode the title reads "device list (2)", counting the two lights and not the
        // add tile.
        assertEquals("设备列表(2)", ((TextView) list.findViewById(R.id.id_devicelist_remote_textview)).getText());
    }

    private static void touch(View view, int action, float y) {
        // Every event has down time and event time 0 and x 10; only the action and y change.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void configWithNoNewLightIsCanceled() throws Exception {
        // No lights are added, so there is nothing waiting to be configured.
        connectWifi("Home");
        OneKeyConfigActivity config = Robolectric.buildActivity(OneKeyConfigActivity.class).setup().get();
        config.findViewById(R.id.id_onekey_config_ok).performClick();
        waitFor(config::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        // The toast says no device awaiting configuration was found.
        assertEquals("未发现待配置的设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directOfferListsTheApsAndJoinsThePickedOne() throws Exception {
        // The scan lists the access point ESP_A1B2C3 while no light is added, so launchLocal's
        // wait for zero selected devices ends at once.
        ColorPanMainActivity main = launchLocal("ESP_A1B2C3");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog asks whether to connect to a device the phone can join directly.
        assertEquals("发现可以手机直连的设备, 需要连接吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        DirectDeviceSelectActivity select = next(main, DirectDeviceSelectActivity.class);
        ListView list = select.findViewById(R.id.id_device_select_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("ESP_A1B2C3", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        WifiManager wm = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiConfiguration keeps an SSID inside double quotes, hence the quoted name.
        assertEquals("\"ESP_A1B2C3\"", wm.getConfiguredNetworks().get(0).SSID);
        // The second value of the last enabled network is the disableOthers flag given to
        // enableNetwork, so the app asked to use this network alone.
        assertTrue(shadowOf(wm).getLastEnabledNetwork().second);
        // Joining the access point starts the start screen again.
        assertNotNull(next(select, StartActivity.class));
    }
}
