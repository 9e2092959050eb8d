/*
 * Builds SOAP-shaped replies by hand and checks how DeviceListParse.parseListStr turns them into
 * Device objects, returns the reply's error code, or returns -1. reply wraps an errorCode and any
 * number of list elements, each filled by entry with the fields of one device. The last argument
 * is the account type: with 1 the domain gets the QUICKSTR suffix and becomes the address, and
 * with 0 the serial number becomes the address and the login fields are kept.
 */
package com.mm.buss.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.db.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The DDNS account's device list, as DDNS import and the device list's refresh read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceListParseTest {

    private static String reply(String errorCode, String... lists) {
        // Each list element follows the errorCode inside return, nested in body and soap.
        StringBuilder sb = new StringBuilder("<soap><body><return><errorCode>" + errorCode + "</errorCode>");
        for (String l : lists) {
            sb.append("<list>").append(l).append("</list>");
        }
        return sb.append("</return></body></soap>").toString();
    }

    private static String entry(String domain, String name, String port, String user, String pwd, String seq) {
        return "<domainName>" + domain + "</domainName><devname>" + name + "</devname><port>" + port
                + "</port><loginUserName>" + user + "</loginUserName><loginUserPassword>" + pwd
                + "</loginUserPassword><devSequence>" + seq + "</devSequence>";
    }

    @Test
    public void ddnsEntriesGetTheServerSuffixAndBlankNamesTheAddress() {
        List<Device> list = new ArrayList<Device>();
        int ret = DeviceListParse.instance().parseListStr(reply("0",
                entry("cam1", "Shop", "37777", "u", "p", "SN1"),
                entry("cam2" + DeviceListParse.QUICKSTR, "anyType{}", "37778", "u", "p", "SN2")), list, 1);

        assertEquals(0, ret);
        assertEquals(2, list.size());
        assertEquals("cam1" + DeviceListParse.QUICKSTR, list.get(0).getIp());
        assertEquals("Shop", list.get(0).getDeviceName());
        assertEquals("37777", list.get(0).getPort());
        assertEquals(1, list.get(0).getDeviceType());
        assertEquals("cam2" + DeviceListParse.QUICKSTR, list.get(1).getIp());
        assertEquals("cam2" + DeviceListParse.QUICKSTR, list.get(1).getDeviceName());
    }

    @Test
    public void p2pEntriesTakeTheSerialAndTheLogin() {
        List<Device> list = new ArrayList<Device>();
        // A name of a single space also counts as blank, so the name falls back to the serial
        // number.
        int ret = DeviceListParse.instance().parseListStr(reply("0",
                entry("dom", " ", "37777", "admin", "secret", "SN9")), list, 0);

        assertEquals(0, ret);
        assertEquals("SN9", list.get(0).getIp());
        assertEquals("SN9", list.get(0).getDeviceName());
        assertEquals("admin", list.get(0).getUserName());
        assertEquals("secret", list.get(0).getPassWord());
    }

    @Test
    public void errorCodesAndBrokenRepliesComeBack() {
        List<Device> list = new ArrayList<Device>();
        // A numeric non-zero errorCode comes back unchanged; null, a non-SOAP body and a
        // non-numeric code give -1, and none of them adds to the list.
        assertEquals(2, DeviceListParse.instance().parseListStr(reply("2"), list, 2));
        assertEquals(-1, DeviceListParse.instance().parseListStr(null, list, 2));
        assertEquals(-1, DeviceListParse.instance().parseListStr("<html>busy</html>", list, 2));
        assertEquals(-1, DeviceListParse.instance().parseListStr(reply("x"), list, 2));
        assertTrue(list.isEmpty());
    }
}
