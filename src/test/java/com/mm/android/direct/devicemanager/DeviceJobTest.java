/*
 * Drives the device manager through its screens and checks what ends up in DeviceManager and
 * ChannelManager. The screens are the add and edit screen DeviceDetailActivity, the list
 * DeviceManagerFragment, DeviceTypeActivity and DDNSManagerActivity. Helpers open the edit screen
 * in add mode, fill its fields, press save or the preview button, and poll the main looper while a
 * login runs on a worker thread. A successful login finishes the screen with result 101 and stores
 * the device with its channels. A failed one shows a toast or a dialog and stores nothing until a
 * plain save. closeDatabase runs after each test so the next one starts with its own database and
 * Firebase registration.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.boshi.R;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices job: the device list opens the edit screen to add a device, which logs in to the
 * stand-in device (127.0.0.1:37777, admin/admin123, four channels) and stores it and its channels.
 */
@RunWith(RobolectricTestRunner.class)

public class DeviceJobTest {

    @After
    public void closeDatabase() {
        // Closes the database held by the DBHelper singleton, which outlives the test, so the next
        // test opens its own.
        DBHelper.instance().close();
        // MyApplication registers the default FirebaseApp once per application, and each test has
        // its own application
        com.google.firebase.FirebaseApp.clearInstancesForTest();
    }

    /** The edit screen in add mode, as DeviceManagerFragment.addLocalDevice opens it. */
    private static DeviceDetailActivity openAdd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        // With deviceType 3 the form takes an address and a port, which fill supplies; the P2P
        // test shows that type 0 shows a serial field instead.
        intent.putExtra("deviceType", 3);
        // "add" starts the form empty, while the rename path reaches the same screen with "edit".
        intent.putExtra("type", "add");
        return Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
    }

    /**
     * Sets the five text fields; the P2P test fills the serial field by hand because this helper
     * has no slot for it.
     */
    private static void fill(DeviceDetailActivity a, String name, String address, String port,
            String user, String password) {
        ((EditText) a.findViewById(R.id.device_edit_name)).setText(name);
        ((EditText) a.findViewById(R.id.device_edit_address)).setText(address);
        ((EditText) a.findViewById(R.id.device_edit_port)).setText(port);
        ((EditText) a.findViewById(R.id.device_edit_user_name)).setText(user);
        ((EditText) a.findViewById(R.id.device_edit_password)).setText(password);
    }

    /** The login runs on a worker thread that posts its answer back to the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, so for at most about five seconds. Each round idles
        // the main looper so the worker's posted answer can run. When time runs out it returns
        // quietly, and the caller's assertions then fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs anything posted right after the condition turned true.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches group 0 by exact name and returns the first match, or null, which the delete test
     * uses to prove that a device is gone.
     */
    private static Device only(String name) {
        for (Device d : DeviceManager.instance().getAllDevice(0)) {
            if (name.equals(d.getDeviceName())) {
                return d;
            }
        }
        return null;
    }

    private static ListView deviceList(DeviceManagerFragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.device_listview);
        // A ListView creates its child rows only when laid out, so it is measured and laid out at
        // 480 by 1600 pixels before getChildAt is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Collects the device_item_desc text of each laid-out row. Rows without that view, such as the
     * pull-to-refresh header, are skipped, so the list starts at the first device.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.device_item_desc);
            if (t != null) {
                names.add(t.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void addedDeviceLogsInAndIsListedWithItsChannels() throws Exception {
        DeviceDetailActivity detail = openAdd();
        fill(detail, "Shop", "127.0.0.1", "37777", "admin", "admin123");
        // The preview button logs in first and stores the device only if the login succeeds,
        // unlike a plain save, as the failed-login test shows.
        detail.findViewById(R.id.preview_btn).performClick();
        // Finishing is the sign that the login answered and the device was stored.
        waitFor(detail::isFinishing);

        assertEquals(101, shadowOf(detail).getResultCode());
        Device shop = only("Shop");
        // The channel count comes from the login, not from the form: four here.
        assertEquals(4, shop.getChannelCount());
        assertEquals("127.0.0.1", shop.getIp());
        // The result's gIds list has one entry per channel, four here.
        assertEquals(4, shadowOf(detail).getResultIntent().getIntegerArrayListExtra("gIds").size());
        // Channel names are read from the device, and the first is expected to be Front door.
        assertEquals("Front door", ChannelManager.instance().getNormalChannelNamesByDid(shop.getId()).get(0));

        // A bare FragmentActivity hosts the list, which then loads its rows from the database that
        // now holds the new device.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceManagerFragment fragment = new DeviceManagerFragment();
        // commitNow creates the fragment's view at once, so getView is not null when deviceList
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(names(deviceList(fragment)).contains("Shop"));
    }

    private static DeviceManagerFragment openList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceManagerFragment fragment = new DeviceManagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void save(DeviceDetailActivity a) {
        a.findViewById(R.id.title_right_image).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emptyNameOrAddressIsRefusedWithTheFieldsMessage() {
        DeviceDetailActivity detail = openAdd();
        // A name of a single space is refused, so the name is trimmed before the empty check.
        fill(detail, " ", "127.0.0.1", "37777", "admin", "admin123");
        save(detail);
        assertEquals("Enter the device name.",
                ((EditText) detail.findViewById(R.id.device_edit_name)).getError().toString());

        // The second fill gives a name but no address, so this time the address field gets the
        // error.
        fill(detail, "Shop", "", "37777", "admin", "admin123");
        save(detail);
        assertEquals("Enter the address.",
                ((EditText) detail.findViewById(R.id.device_edit_address)).getError().toString());
        // Neither refused save finishes the screen or stores a device.
        assertFalse(detail.isFinishing());
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
    }

    @Test
    public void aDeviceWhereNothingAnswersFailsItsLoginButCanBeSaved() throws Exception {
        DeviceDetailActivity detail = openAdd();
        // Without a login answer the screen stays open, so the wait ends on the connection toast
        // rather than on finishing.
        fill(detail, "Gate", "127.0.0.2", "37777", "admin", "admin123");
        detail.findViewById(R.id.preview_btn).performClick();
        waitFor(() -> "Could not connect to the device.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Could not connect to the device.", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());

        // A plain save stores the device without logging in, so it is kept even though the login
        // failed.
        save(detail);
        assertTrue(detail.isFinishing());
        // With no login reply to read, the saved device gets a single channel.
        assertEquals(1, only("Gate").getChannelCount());
        assertTrue(names(deviceList(openList())).contains("Gate"));
    }

    @Test
    public void aListedDeviceIsRenamedAndDeleted() {
        DeviceDetailActivity detail = openAdd();
        fill(detail, "Shop", "127.0.0.1", "37777", "admin", "admin123");
        save(detail);
        detail = openAdd();
        fill(detail, "Gate", "127.0.0.2", "37777", "admin", "admin123");
        save(detail);

        DeviceManagerFragment fragment = openList();
        ListView list = deviceList(fragment);
        // Rows come in the order the devices were saved: Shop, then Gate.
        assertEquals(java.util.Arrays.asList("Shop", "Gate"), names(list));

        // the first row (after the pull-to-refresh header): Edit opens the edit screen for it
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The row click shows a popup menu; the application's shadow keeps the latest popup so its
        // buttons can be clicked.
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.devicemanager_rename).performClick();
        // Rename starts the edit screen from the fragment's activity, and the intent is read from
        // the shadow and then built by hand.
        Intent edit = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("type"));
        // In edit mode the form is filled from the stored device, so the old name shows before it
        // is changed.
        detail = Robolectric.buildActivity(DeviceDetailActivity.class, edit).setup().get();
        assertEquals("Shop", ((EditText) detail.findViewById(R.id.device_edit_name)).getText().toString());
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Shop front");
        save(detail);
        assertTrue(detail.isFinishing());
        // The result is delivered by hand because the edit screen was built apart from the
        // fragment's activity and its result never reaches the fragment; after this the list shows
        // the new name.
        fragment.onActivityResult(100, android.app.Activity.RESULT_OK, null);
        // Laid out again so the rows match the reloaded data.
        list = deviceList(fragment);
        assertEquals(java.util.Arrays.asList("Shop front", "Gate"), names(list));

        // the second row: Delete, confirmed
        int gateId = only("Gate").getId();
        // Position 2 is Gate, because the header takes position 0 and Shop front position 1.
        list.performItemClick(list.getChildAt(2), 2, 2);
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.devicemanager_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this device?", shadowOf(confirm).getMessage().toString());
        // Nothing is deleted until the positive button of the confirmation is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(java.util.Arrays.asList("Shop front"), names(deviceList(fragment)));
        assertNull(only("Gate"));
        // Deleting the device also removed its channels.
        assertTrue(ChannelManager.instance().getChannelsByDid(gateId).isEmpty());
    }

    /** The DDNS screen, logging in to the stand-in's account with this password. */
    private static DDNSManagerActivity ddnsLogin(String password) {
        // The DDNS screen is started on its own; only the password differs between the two DDNS
        // tests.
        DDNSManagerActivity ddns = Robolectric.buildActivity(DDNSManagerActivity.class).setup().get();
        ((EditText) ddns.findViewById(R.id.ddns_username)).setText("owner@standin.example");
        ((EditText) ddns.findViewById(R.id.ddns_password)).setText(password);
        // The click only starts the login, which answers later, so callers wait for it.
        ddns.findViewById(R.id.ddns_login).performClick();
        return ddns;
    }

    @Test
    public void ddnsLoginImportsTheAccountsDevices() throws Exception {
        DDNSManagerActivity ddns = ddnsLogin("owner123");
        waitFor(ddns::isFinishing);

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(ddns).getResultCode());
        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        // The account's single device is imported into group 0 with STANDIN0001 as its ip, type 4
        // and user admin.
        assertEquals(1, devices.size());
        assertEquals("STANDIN0001", devices.get(0).getIp());
        assertEquals(4, devices.get(0).getDeviceType());
        assertEquals("admin", devices.get(0).getUserName());
        // The login is also recorded under ddnsLogined in the dss_config preferences, which the
        // wrong-password test expects to stay false.
        assertTrue(ddns.getSharedPreferences("dss_config", 0).getBoolean("ddnsLogined", false));
    }

    @Test
    public void aWrongDdnsPasswordShowsTheWrongAccountMessageAndStoresNoLogin() throws Exception {
        DDNSManagerActivity ddns = ddnsLogin("wrong");
        // Any toast ends the wait, and its text is checked next, so an unexpected toast fails the
        // assertion instead of the wait running to its limit.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wrong account or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(ddns.isFinishing());
        assertFalse(ddns.getSharedPreferences("dss_config", 0).getBoolean("ddnsLogined", false));
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
    }

    @Test
    public void aWrongDevicePasswordShowsOneAttemptFewerEachTime() throws Exception {
        DeviceDetailActivity detail = openAdd();
        fill(detail, "Shop", "127.0.0.1", "37777", "admin", "wrong");
        String[] messages = new String[2];
        for (int i = 0; i < 2; i++) {
            // The dialog shown before this click is kept so that the wait can tell a new dialog
            // from the old one.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            detail.findViewById(R.id.preview_btn).performClick();
            // A progress dialog shows while the login runs; the wait passes over it and stops at
            // the error dialog that follows.
            waitFor(() -> ShadowDialog.getLatestDialog() != before
                    && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            messages[i] = shadowOf(dialog).getMessage().toString();
            // The negative button dismisses the error without saving and leaves the form ready for
            // the next try.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }

        // The count of attempts left falls by one for each wrong login: 4 after the first, then 3.
        assertEquals("Wrong user name or password. 4 attempts left; after 4 more wrong attempts the user is locked.",
                messages[0]);
        assertEquals("Wrong user name or password. 3 attempts left; after 3 more wrong attempts the user is locked.",
                messages[1]);
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
    }

    @Test
    public void thePickedKindShowsItsFieldsAndAP2PDeviceLogsInByItsSerial() throws Exception {
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class).setup().get();
        // Choosing P2P starts the edit screen with deviceType 0.
        types.findViewById(R.id.device_type_p2p).performClick();
        Intent add = shadowOf(types).getNextStartedActivity();
        assertEquals(0, add.getIntExtra("deviceType", -1));

        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, add).setup().get();
        // For type 0 the serial row shows, and the address and port rows are gone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sn_row).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.address_row).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.port_row).getVisibility());
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Home");
        ((EditText) detail.findViewById(R.id.device_edit_sn)).setText("standin0001");
        ((EditText) detail.findViewById(R.id.device_edit_user_name)).setText("admin");
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText("admin123");
        detail.findViewById(R.id.preview_btn).performClick();
        waitFor(detail::isFinishing);

        assertEquals(101, shadowOf(detail).getResultCode());
        // The serial typed in lower case is stored in upper case as the device's ip.
        assertEquals("STANDIN0001", only("Home").getIp());
        assertEquals(4, only("Home").getChannelCount());
    }
}
