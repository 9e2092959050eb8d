/*
 * Checks that CaptureActivity, opened in add mode, hands back the text read from a QR picture.
 * scan renders the given text as a QR image and writes it to a temporary PNG. It points ZxingView
 * at that file through a system property, then launches the activity and expects it to finish by
 * itself with RESULT_OK and a "result" extra. The test compares that extra with the serial cut
 * from the label, or with the whole text when the label has no SN: field. noPicture clears the
 * property after each test, so a later test's camera is not shown an old picture.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.ZxingView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The QR scan that fills a device's serial: the camera sees a picture of the device's label. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureActivityTest {

    @After
    public void noPicture() {
        System.clearProperty(ZxingView.PICTURE_PROPERTY);
    }

    private static String scan(String label) throws Exception {
        // The text is encoded as a 200 by 200 pixel matrix in which set bits are the dark modules.
        BitMatrix m = new QRCodeWriter().encode(label, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set bits become black pixels and clear bits become white, the dark-on-light look
                // of a printed label.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("label", ".png");
        file.deleteOnExit();
        ImageIO.write(img, "png", file);
        // The property is set before the activity is built, so the scan that the activity starts
        // finds this picture.
        System.setProperty(ZxingView.PICTURE_PROPERTY, file.getPath());

        // as DeviceDetailActivity.onScanAddDevice opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("type", "add");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // Runs whatever was posted to the main looper, such as the decode result, before the
        // finish is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent().getStringExtra("result");
    }

    @Test
    public void theSerialIsCutFromTheLabelOrTheWholeTextKept() throws Exception {
        // The label carries SN: and DT: fields, and only the text after SN: up to the comma comes
        // back.
        assertEquals("4B0123PAZ", scan("SN:4B0123PAZ,DT:NVR"));
        // Text with no SN: field comes back unchanged.
        assertEquals("cam.example:37777", scan("cam.example:37777"));
    }
}
