/*
 * Checks that the colour-picking screen sends the preview's centre colour to a light only while
 * its check box is ticked and the screen is resumed, and that destroying the surface releases the
 * camera. The test opens the screen from its launcher entry, calls the surface callbacks by hand,
 * gets the opened camera by reflection and feeds it a built frame.
 */
package com.bridatix;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.CheckBox;

import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.ui.CameraGetColorActivity;
import com.bridatix.ui.CameraView;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.LightStandIn;

public class CameraColorTest extends LightsTestBase {

    @Test
    public void checkboxSendsPreviewCentreColour() throws Exception {
        LightStandIn.Light light = lights.add("LIGHT", "18fe34a1b2c3", true);
        launchLocal();
        CameraGetColorActivity activity = (CameraGetColorActivity) openLauncherEntry("取色");
        CameraView view = activity.findViewById(R.id.self_view);
        // Calling surfaceCreated on every registered callback is what makes CameraView open the
        // camera and start the preview.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(view.getHolder());
        }
        // mCamera is private, so reflection is used to get the opened camera, whose shadow can
        // then deliver frames.
        Field field = CameraView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        // 640x480 NV21 of pure red (Y 81, V 240, U 90), which the decoder turns into 254, 0, 0
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The first 640*480 bytes are the luma plane; the rest, 640*480/2 = 153600 bytes, hold
        // interleaved V,U pairs, which makes 460800 bytes in all.
        Arrays.fill(frame, 0, 640 * 480, (byte) 81);
        for (int i = 640 * 480; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = 90;
        }
        // The frame arrives before the box is ticked, yet a colour is expected right after
        // ticking, so the screen must keep the latest colour.
        shadowOf(camera).invokePreviewCallback(frame);
        CheckBox box = activity.findViewById(R.id.id_camera_getcolor_chekbox);
        box.setChecked(true);
        idle(150);
        JSONObject color = light.last("color", 2000);
        assertEquals("254 0 0", color.getInt("red") + " " + color.getInt("green") + " " + color.getInt("blue"));

        // leaving the screen stops the sending, coming back starts it again
        getInstrumentation().callActivityOnPause(activity);
        // Counts what was received before the paused frame; idle runs the main looper, and the
        // sleep gives the sender thread time to deliver anything queued.
        int paused = light.received.size();
        shadowOf(camera).invokePreviewCallback(frame);
        idle(300);
        Thread.sleep(300);
        assertEquals(paused, light.received.size());
        getInstrumentation().callActivityOnResume(activity);
        waitFor(() -> light.received.size() > paused);
        // Resuming must send exactly one colour without a new frame.
        assertEquals(paused + 1, light.received.size());

        box.setChecked(false);
        int received = light.received.size();
        shadowOf(camera).invokePreviewCallback(frame);
        idle(300);
        Thread.sleep(300);
        // With the box unticked, a new frame must send nothing.
        assertEquals(received, light.received.size());
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceDestroyed(view.getHolder());
        }
        // surfaceDestroyed must release the camera it opened.
        assertTrue(shadowOf(camera).isReleased());
    }
}
