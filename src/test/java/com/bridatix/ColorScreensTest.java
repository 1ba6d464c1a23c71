/*
 * Drives the main colour screens in local mode against one configured light and checks the JSON
 * commands the light receives. The cases are the throttled colour pad and bar, a preset button,
 * cool-white illumination, colour-change modes (a morecolor sequence, then an action), the custom
 * colour-change screen and the crash handler. The helpers read the received commands under the
 * list's lock and poll until enough have arrived, because LocalDevMng sends on a background
 * thread.
 */
package com.bridatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.ui.BianHuanCustomActivity;
import com.bridatix.ui.snoCrashHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.LightStandIn;

/** The colour screens: pad and bar, presets, illumination, colour change and custom colour change. */
public class ColorScreensTest extends LightsTestBase {

    private LightStandIn.Light light;
    private Activity main;

    private void start() throws Exception {
        light = lights.add("LIGHT", "18fe34a1b2c3", true);
        main = launchLocal();
    }

    private <T extends View> T v(int id) {
        return main.findViewById(id);
    }

    /** The values of keys in each command named cmd that the light got, "v1 v2 ..." each. */
    private List<String> got(String cmd, String... keys) {
        List<String> out = new ArrayList<>();
        // The lock is held for the whole loop, so the list is read as one snapshot.
        synchronized (light.received) {
            for (JSONObject j : light.received) {
                if (cmd.equals(j.optString("cmd"))) {
                    StringBuilder b = new StringBuilder();
                    for (String k : keys) {
                        // Each key's value is joined with spaces, so {red 255, green 215, blue 0}
                        // read with red, green and blue gives "255 215 0"; a missing key prints as
                        // null.
                        b.append(b.length() > 0 ? " " : "").append(j.opt(k));
                    }
                    out.add(b.toString());
                }
            }
        }
        return out;
    }

    private List<String> waitGot(int n, String cmd, String... keys) throws Exception {
        // It waits for at least n matches but returns all of them, so an extra command still makes
        // the equality check fail.
        waitFor(() -> got(cmd, keys).size() >= n);
        return got(cmd, keys);
    }

    private static void touch(View view, int action, float x, float y) {
        // Events are built with down time, event time and meta state all 0; only the action and
        // the position matter.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void padAndBarSendAtMostOneColourPer100ms() throws Exception {
        start();
        View pad = v(R.id.id_color_pad_main_colorpicker);
        // The pad's centre is expected to give white, the first entry of the list below.
        float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, cx, cy);
        // idle(0) runs what is due now, so the colour from the down event goes out before the
        // moves.
        idle(0);
        touch(pad, MotionEvent.ACTION_MOVE, 2 * cx, cy);
        // The two moves fall in the same 100 ms window, so only the second, at the left edge (0
        // 255 255), is expected to be sent.
        touch(pad, MotionEvent.ACTION_MOVE, 0, cy);
        idle(100);
        touch(pad, MotionEvent.ACTION_UP, 0, cy);
        View bar = v(R.id.id_color_pad_main_colorbar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1);
        idle(0);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f, 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 4f, 1); // released within 100 ms: sent at once
        // The bar's middle gives 0 128 128 and its quarter 0 64 64; the pad's right-edge move is
        // absent from the list.
        assertEquals(List.of("255 255 255", "0 255 255", "0 128 128", "0 64 64"),
                waitGot(4, "color", "red", "green", "blue"));
    }

    @Test
    public void presetButtonSendsItsColour() throws Exception {
        start();
        v(R.id.id_color_board_gold).performClick();
        assertEquals(List.of("255 215 0"), waitGot(1, "color", "red", "green", "blue"));
    }

    @Test
    public void illuminationOpensAtFullCoolWhiteAndSeekbarSetsLevel() throws Exception {
        start();
        v(R.id.id_color_pad_main_zhaoming).performClick();
        // Idling lets the illumination panel finish opening before its seek bar is touched.
        idle(300);
        SeekBar bar = v(R.id.id_colormain_zhaoming_seekbar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5);
        idle(0);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5);
        assertTrue(bar.getProgress() < 255);
        // Opening sends full cool white (255) first; the touch then sends the bar's lower progress
        // as the cool level.
        assertEquals(List.of("0 0 0 255", "0 0 0 " + bar.getProgress()),
                waitGot(2, "color", "red", "green", "blue", "cool"));
    }

    @Test
    public void illuminationNeedsALight() throws Exception {
        // No light is added, so illumination must refuse with a toast instead of sending.
        main = launchLocal();
        v(R.id.id_color_pad_main_zhaoming).performClick();
        assertEquals("未检测到设备,无法操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colourChangeModeSendsColoursThenAction() throws Exception {
        start();
        v(R.id.id_color_pad_main_bianhuan).performClick();
        NumberPicker picker = v(R.id.id_slide_bianhuan_numberpicker);
        SeekBar speed = v(R.id.id_slide_bianhuan_seekbarspeed);
        picker.setValue(1);
        speed.setProgress(55);
        v(R.id.id_slide_bianhuan_btnstart).performClick();
        idle(500);
        // With mode 1 and speed 55, the expected result is a smooth action with time 5.
        assertEquals(List.of("smooth 1 5"), waitGot(1, "action", "action", "onoff", "time"));
        // got is used rather than waitGot because the sender thread runs sends in order, so once
        // the action has arrived the three colours before it have too.
        assertEquals(List.of("3 0 255 0 0", "3 1 0 255 0", "3 2 0 0 255"),
                got("morecolor", "max", "number", "red", "green", "blue"));
        picker.setValue(10);
        speed.setProgress(7);
        v(R.id.id_slide_bianhuan_btnstart).performClick();
        idle(300);
        // Mode 10 with speed 7 must give breathe with time 1; get(1) is the second action sent.
        assertEquals("breathe 1 1", waitGot(2, "action", "action", "onoff", "time").get(1));
    }

    @Test
    public void customColourChange() throws Exception {
        start();
        ((NumberPicker) v(R.id.id_slide_bianhuan_numberpicker)).setValue(14);
        v(R.id.id_slide_bianhuan_btnstart).performClick();
        main = next(main, BianHuanCustomActivity.class);
        // Pressing Set with no colours chosen must only show a toast.
        v(R.id.id_tiaobian_set_btn).performClick();
        assertEquals("请选择颜色...", ShadowToast.getTextOfLatestToast());
        GridView all = v(R.id.id_othergrid), user = v(R.id.id_tiaobian_draggrid);
        for (int i : new int[] {3, 6}) {
            all.performItemClick(all.getChildAt(i), i, i);
            idle(400);
        }
        assertEquals(View.VISIBLE, v(R.id.id_tiaobian_trash).getVisibility());
        // Tapping the first chosen colour removes it, which leaves one of the two added.
        user.performItemClick(user.getChildAt(0), 0, 0);
        idle(400);
        assertEquals(1, user.getCount());
        v(R.id.id_tiaobian_action_layout).performClick();
        v(R.id.id_tiaobian_action_tiaobian).performClick();
        ((SeekBar) v(R.id.id_tiaobian_time_seekbar)).setProgress(35);
        v(R.id.id_tiaobian_action_ok).performClick();
        v(R.id.id_tiaobian_set_btn).performClick();
        idle(300);
        assertEquals(List.of("flash 1 3"), waitGot(1, "action", "action", "onoff", "time"));
        assertEquals(List.of("1 0 0 255 255"), got("morecolor", "max", "number", "red", "green", "blue"));
    }

    @Test
    public void crashHandlerLogsAndEndsTheProcess() {
        RuntimeException boom = new RuntimeException("boom");
        // The handler is called directly; under Robolectric, ShadowProcess records the kill
        // instead of ending the JVM, so the test can assert it.
        new snoCrashHandler().uncaughtException(new Thread("worker"), boom);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sno");
        assertEquals(boom, logs.get(logs.size() - 1).throwable);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
