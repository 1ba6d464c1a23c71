/*
 * Registers three lights (two configured, one not) and launches the main colour screen with
 * launchLocal("ESP_A1B2C3", "Neighbour"), then waits for an alert dialog to appear. It then prints
 * the screen class, the device-count text, the dialog message and what each light received.
 * Finally it draws the whole window into a bitmap and writes it as a PNG.
 */
package com.bridatix;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.ui.ColorPanMainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import standin.LightStandIn;

/**
 * The start (not a test; asserts nothing): runs the app under Robolectric as a phone would, with the
 * light stand-in as the lights, prints what the screen shows and what each light received, and
 * saves the screen as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends LightsTestBase {

    @Test
    public void start() throws Exception {
        lights.add("LIGHT", "18fe34a1b2c3", true);
        lights.add("LIGHT", "18fe34d4e5f6", true);
        lights.add("LIGHT", "18fe34778899", false);
        ColorPanMainActivity main = launchLocal("ESP_A1B2C3", "Neighbour");
        // Everything below reads state only after a dialog exists, so the printout and the image
        // show the screen at that moment.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();

        System.out.println("=== screen open: " + main.getClass().getSimpleName());
        System.out.println("=== devices shown: "
                + ((TextView) main.findViewById(R.id.id_color_pad_main_devicenumber)).getText());
        System.out.println("=== dialog: " + (offer == null ? "none"
                : ((TextView) offer.findViewById(android.R.id.message)).getText()));
        for (LightStandIn.Light light : lights.lights) {
            // The configured flag shows which light was registered unconfigured, so that light's
            // received list can be read apart from the others.
            System.out.println("=== light " + light.bssid + (light.configured ? "" : " (not configured)")
                    + " received " + light.received);
        }
        View screen = main.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so drawing the decor view into it captures the
        // whole window; NATIVE graphics mode is what makes the pixels real.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws; the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen saved to target/start-screen.png");
    }
}
