/*
 * Runs SmartConfigActivity from its first step to the finished preview, with Robolectric shadows
 * giving the phone a connected Wi-Fi network named HomeNet. setUp opens the app database that
 * DeviceManager and ChannelManager read, then sets the shadow connectivity and Wi-Fi state before
 * the activity is built, since the first step already shows the SSID after setup. Clicks queue
 * work on the main looper, so idle runs it before each check; the last step also waits for
 * background work by sleeping between idles until the activity finishes.
 */
package com.mm.android.direct.smartconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.boshi.R;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

/**
 * Smart config, opened by DeviceDetailActivity with the device form: the phone's Wi-Fi network and
 * the typed password go through step 2, which adds the device; step 3 logs in to it (the stand-in
 * device, by serial number) and returns its channels for the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartConfigActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // as MyApplication.onCreate opens it
        DBHelper.instance().init(app);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(app, DBHelper.DB_TYPE.PHONE);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_WIFI network info, so code that checks the connection finds Wi-Fi up.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Android reports SSIDs wrapped in double quotes; the wizard shows HomeNet without them,
        // as the first assertion checks.
        shadowOf(wifi).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * Runs every task queued on the main looper, so posted fragment changes and callbacks take
     * effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsThroughToThePreviewOfTheAddedDevice() throws Exception {
        // the extras DeviceDetailActivity's "Next" passes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartConfigActivity.class)
                .putExtra("devName", "Porch").putExtra("devSN", "STANDIN0001")
                .putExtra("devUsername", "admin").putExtra("devPassword", "admin123")
                .putExtra("devPreviewType", 1).putExtra("devTlsType", 1).putExtra("devPlaybackType", 2);
        SmartConfigActivity wizard = Robolectric.buildActivity(SmartConfigActivity.class, intent).setup().get();
        assertEquals("HomeNet", ((TextView) wizard.findViewById(R.id.ssid)).getText().toString());
        ((EditText) wizard.findViewById(R.id.wifi_pwd)).setText("wifi-secret");
        wizard.findViewById(R.id.next).performClick();
        idle();

        // Step 2 replaces the fragment in the fragment_comment container and receives the SSID and
        // the typed password as arguments.
        Step2Fragment step2 = (Step2Fragment) wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        assertEquals("HomeNet", step2.getArguments().getString("ssid"));
        assertEquals("wifi-secret", step2.getArguments().getString("ssidPassword"));
        assertEquals("HomeNet", ((TextView) wizard.findViewById(R.id.smartconfig_step2_ssid)).getText().toString());
        // The back arrow is disabled while step 2 is shown and enabled again once step 3 is.
        assertTrue(!wizard.findViewById(R.id.title_left_image).isEnabled());
        wizard.findViewById(R.id.smartconfig_step2_next).performClick();
        idle();

        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_comment) instanceof Step3Fragment);
        assertTrue(wizard.findViewById(R.id.title_left_image).isEnabled());
        // Step 3's deviceId argument is the id of the device added in step 2; the serial number is
        // stored as its address, so getIp returns it.
        int deviceId = wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_comment).getArguments().getInt("deviceId");
        Device device = DeviceManager.instance().getDeviceByID(deviceId);
        assertEquals("Porch", device.getDeviceName());
        assertEquals("STANDIN0001", device.getIp());

        wizard.findViewById(R.id.start_preview).performClick();
        // Waits at most 100 x 50 ms, about 5 seconds, for the preview to finish; the loop stops as
        // soon as the activity is finishing, and the assertions below fail if it never does.
        for (int i = 0; i < 100 && !wizard.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The activity's result code and gIds extra are read from its shadow once it has finished;
        // the first id must be the added device's first normal channel.
        assertEquals(101, shadowOf(wizard).getResultCode());
        ArrayList<Integer> channels = shadowOf(wizard).getResultIntent().getIntegerArrayListExtra("gIds");
        assertEquals(ChannelManager.instance().getNormalChannelsByDid(deviceId).get(0).getId(), (int) channels.get(0));
    }
}
