/*
 * Static helpers shared across the app's screens: dp/px conversion, reading the raw XML resources
 * version_config and config through android.sax listeners, copying, creating and deleting files
 * and directories, and small UI aids for toasts, progress dialogs, dimming and click debouncing.
 * Version and item lists are cached in static fields after their first parse, while parseConfigXml
 * writes what it reads into the OEMConfig singleton. checkInit ties several parts together in a
 * fixed order: it creates the snapshot directory, parses config, then copies the parsed OEMConfig
 * values into OEMMoudle. Toasts and the progress dialog each use one static instance, so a new
 * call updates the current one instead of stacking another.
 */
package com.mm.android.direct.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.Device;
import com.mm.db.Group;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class UIUtility {
	/**
	 * mId through mIsChangeBg are public mutable state that no method of this class reads or
	 * writes; callers share values through them.
	 */
	public static int mId = -1;
	public static String mName;
	public static String mDesc;
	public static boolean mBEdit;
	public static String mPathName;
	public static boolean mIsChangeBg = false;

	/**
	 * Multiplies by the display density and adds 0.5 before the int cast, so positive results
	 * round to nearest; e.g. 7dp at density 1.5 gives 10.5 + 0.5 = 11px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (0.5f + density * dpValue);
	}

	/**
	 * Inverse of dip2px with the same rounding; e.g. 11px at density 1.5 gives 7.33 + 0.5,
	 * truncated to 7dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (0.5f + pxValue / density);
	}

	/**
	 * Filled by the first successful getVersion parse; later calls return it without reading the
	 * resource again.
	 */
	private static String mVersion;

	/**
	 * Reads the text of <version> under the <config> root of raw version_config. If that element
	 * is absent, mVersion stays null and every call parses again. Any parse failure is rethrown as
	 * a RuntimeException.
	 */
	public static String getVersion(Context context) {
		if (mVersion != null) {
			return mVersion;
		}
		RootElement rootElement = new RootElement("config");
		Element configElement = rootElement.getChild("version");
		configElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Listeners run synchronously inside Xml.parse, so mVersion is already set when
				// parse returns.
				mVersion = body;
			}
		});
		try {
			Xml.parse(
					context.getResources().openRawResource(R.raw.version_config),
					Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return mVersion;
	}
	private static String[] mItems;
	/**
	 * Returns the text of <items> split on commas, cached after the first parse; "a,b,c" becomes
	 * {"a","b","c"}. No trimming is done, so "a, b" yields " b".
	 */
	public static String[] getFunctionItems(Context context) {
		if (mItems != null) {
			return mItems;
		}
		RootElement rootElement = new RootElement("config");
		Element configElement = rootElement.getChild("items");
		configElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (body != null)
					mItems = body.split(",");
			}
		});
		try {
			Xml.parse(
					context.getResources().openRawResource(R.raw.version_config),
					Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return mItems;
	}

	/**
	 * Copies source into target, replacing its contents, in chunks of at most 20MB through
	 * FileChannel.transferTo, and returns the elapsed time in milliseconds.
	 */
	public static final long forTransfer(File source, File target)
			throws Exception {
		long startTime = new Date().getTime();

		FileInputStream fis = new FileInputStream(source);
		FileOutputStream fos = new FileOutputStream(target);
		FileChannel inChannel = fis.getChannel();
		FileChannel outChannel = fos.getChannel();
		int upLength = 1024 * 20 * 1024; // 20MB
		int length;
		while (true) {
			if (inChannel.position() == inChannel.size()) {
				break;
			}
			// The last chunk is only the remainder; a 50MB file is copied as 20MB, 20MB, then
			// 10MB. transferTo may copy fewer bytes than asked, and the loop then continues from
			// the new position.
			if ((inChannel.size() - inChannel.position()) < upLength) {
				length = (int) (inChannel.size() - inChannel.position());
			} else
				length = upLength;
			long n = inChannel.transferTo(inChannel.position(), length, outChannel);
			// transferTo does not move the channel position, so it is advanced here by what was
			// copied, to end the loop.
			inChannel.position(inChannel.position() + n);
		}

		fis.close();
		fos.close();
		inChannel.close();
		outChannel.close();

		long endTime = new Date().getTime();

		return endTime - startTime;
	}

	/**
	 * Creates one directory per '/'-terminated segment by recursing on the rest of the path with
	 * the new directory as root. For "a/b/c/" it makes a, then b inside a, then c inside b. A
	 * trailing segment with no '/' after it is not created. A path with no '/' returns false. The
	 * result of the recursive call is ignored, so true reflects only the first segment.
	 */
	public static boolean createFilePath(File rootFile, String pathName){
        String name;
        int indexOfSprit;
        indexOfSprit = pathName.indexOf("/");
        if (indexOfSprit == -1)
            return false;

        // Drops a single leading '/' so the first segment is not empty.
        if (indexOfSprit == 0){
            pathName = pathName.substring(indexOfSprit + 1, pathName.length());
            indexOfSprit = pathName.indexOf("/");
        }
        name = pathName.substring(0, indexOfSprit);

        File file;

        if (rootFile == null){
            file = new File(name);
        }else{
            file = new File(rootFile.getPath() + "/" + name);
        }

        if (!file.exists() && !file.mkdir())
            return false;

        if (indexOfSprit < pathName.length() - 1){
            createFilePath(file, pathName.substring(indexOfSprit + 1, pathName.length()));
        }
        return true;
    }

	/**
	 * 将bitmap 数据存储到 sd 卡
	 *
	 * @param path 图片路径
	 */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {

		// 判断sd 卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);

		// Stays true only when storage is mounted and the JPEG is fully written.
		boolean success = true;
		if (sdCardExist) {

			FileOutputStream out = null;
			File fl = null;
			try {
				// Creates the parent directories first, passing the path up to and including its
				// last '/', so the final file name is not made into a directory.
				createFilePath(null, path.substring(0, path.lastIndexOf('/') + 1));
				fl = new File(path);
				out = new FileOutputStream(fl);
				// Quality 100 JPEG. A null bitmap or a failed compress counts as failure and
				// removes the partly written file.
				success = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				if(!success)
					fl.delete();
			} catch (FileNotFoundException e) {
				success = false;
				if(fl != null)
					fl.delete();
				e.printStackTrace();
			} catch (Exception e) {
				success = false;
				if(fl != null)
					fl.delete();
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Returns true when str contains none of the listed ASCII and full-width punctuation symbols;
	 * e.g. "cam01" gives true and "cam#1" gives false. The pattern is compiled on every call.
	 */
	public static boolean stringFilter(String str) {
		Pattern p = Pattern.compile("[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
		Matcher m = p.matcher(str);
		return !m.find();
	}

	/**
	 * Ensures the snapshot/video directory exists under the app's external downloads directory,
	 * when one is available, then loads config and pushes its values into OEMMoudle.
	 */
	public static void checkInit(Context context) {
		File downloads = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (downloads != null) {
			UIUtility.createFilePath(null, downloads.getPath() + "/snapshot/video/");
		}

		// Must run before the OEMMoudle lines below, because the getters they call return what
		// this parse stored in OEMConfig.
		UIUtility.parseConfigXml(context);

		OEMMoudle.instance().setDemoDevices(OEMConfig.instance().getDemoDevices());
		OEMMoudle.instance().setDemoGroups(OEMConfig.instance().getDefaultGroup());
		OEMMoudle.instance().setIdentifier(OEMConfig.instance().getIdentifier());
		OEMMoudle.instance().setIsIdentifier(OEMConfig.instance().getIsIdentifier());
		OEMMoudle.instance().setIsSkipCheckPirate(OEMConfig.instance().getIsSkipCheckPirate());
		OEMMoudle.instance().setOemString(OEMConfig.instance().getOemString());
		OEMMoudle.instance().setDefaultChnName(context.getString(R.string.remote_chn_num));
	}

	/**
	 * Sends a POST with 5 second connect and read timeouts and returns the response body stream
	 * only for HTTP 200. Any other status, a malformed URL or an I/O error returns null. The
	 * caller must close the stream.
	 */
	public static InputStream getinputStream(String source) {
		InputStream is = null;
		try {
			URL url = new URL(source);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setReadTimeout(5000);
			con.setConnectTimeout(5000);
			int reponseCode = con.getResponseCode();
			if (reponseCode == 200) {
				is = con.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Removes a single file or a whole directory tree at sPath; returns false when nothing exists
	 * there.
	 */
	public static boolean DeleteFolder(String sPath) {
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists())
		{
			return false;
		} else {
			// 判断是否为文件
			if (file.isFile()) {
				// 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else {
				// 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * Returns false when the path is not an existing regular file.
	 */
	private static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists())
		{
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * Empties a directory recursively but keeps the directory itself. It stops at the first entry
	 * that fails, leaving later entries in place, and returns false in that case or when sPath is
	 * not an existing directory.
	 */
	public static boolean deleteFilesOfDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator))
		{
			// The trailing separator makes the path refer to the directory itself and not to a
			// file of that name.
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory())
		{
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			// 删除子文件
			if (files[i].isFile())
			{
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
			else
			{
				// 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		return true;
	}

	/**
	 * 删除目录以及目录下的文件
	 */
	private static  boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator))
		{
			sPath = sPath + File.separator;
		}
		// A directory can only be deleted once it is empty, so its contents are removed before
		// dirFile.delete().
		File dirFile = new File(sPath);
		// 删除文件夹下的所有文件(包括子目录)
		if (!deleteFilesOfDirectory(sPath))
			return false;
		// 删除当前目录
		if (dirFile.delete())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Finishes the activity once every listed thread has ended. When there are threads, a
	 * non-cancelable wait dialog is shown and a background thread joins them in list order, then
	 * dismisses the dialog and finishes the activity. With an empty list the activity finishes at
	 * once.
	 */
	public static void  waitUpdateExit(final ArrayList<Thread> updateList, final Activity activity) {
		if (!updateList.isEmpty()) {
			final ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString(R.string.common_msg_wait),
					activity.getString(R.string.common_msg_wait));
			progressDialog.setCancelable(false);
			new Thread() {
				@Override
				public void run() {
					// The size is read once, so threads added to the list after this point are not
					// waited on. Null entries are skipped.
					int length = updateList.size();
					for (int i = 0; i < length; i++) {
						Thread thread = updateList.get(i);
						if (thread != null) {
							try {
								thread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					progressDialog.dismiss();
					activity.finish();
				}
			}.start();
		} else {
			activity.finish();
		}
	}

	/**
	 * Reports whether the app's external downloads directory has more than 30MB free. Block size
	 * times available blocks is computed as a long so large volumes do not overflow int; e.g. 4096
	 * × 10000 = 40,960,000 bytes exceeds 31,457,280, so the result is true.
	 */
	public static boolean checkSDCard() {
		File fl = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

		StatFs fs = new StatFs(fl.getPath());
		long size = (long) fs.getBlockSize() * fs.getAvailableBlocks();
		return size > 1024 * 1024 * 30;
	}

	/**
	 * Scratch state for the parseConfigXml listeners. It is filled as elements open and close and
	 * handed to oemConfig when the enclosing element ends.
	 */
	private static List<Device> demos;
	private static Device demo;
	private static Group defaultGroup;
	private static OEMConfig oemConfig;

	/**
	 * Registers a listener for each element path of the raw config resource and stores each value
	 * in OEMConfig as the parser reaches it. Under <Demo>, a new list is started, each <Device>
	 * creates a Device whose child texts set its fields, and each device is added when its element
	 * closes. The finished list is stored when </Demo> is reached. <Group> produces a one-element
	 * default group list. The other sections set single string values on oemConfig.
	 */
	public static void parseConfigXml(Context context) {
		oemConfig = OEMConfig.instance();
		RootElement rootElement = new RootElement("config");
		Element demoElement = rootElement.getChild("Demo");
		Element deviceElement = demoElement.getChild("Device");
		demoElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				demos = new ArrayList<Device>();
			}
		});
		demoElement.getChild("Device").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				demo = new Device();
			}
		});
		deviceElement.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setDeviceName(body);
			}
		});
		deviceElement.getChild("address").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setIp(body);
			}
		});
		deviceElement.getChild("port").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setPort(body);
			}
		});
		deviceElement.getChild("username").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setUserName(body);
			}
		});
		deviceElement.getChild("password").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setPassWord(body);
			}
		});
		deviceElement.getChild("channel").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Integer.valueOf throws NumberFormatException on non-numeric text; the catch
				// around Xml.parse turns that into a RuntimeException.
				demo.setChannelCount(Integer.valueOf(body));
			}
		});
		deviceElement.getChild("devicetype").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				demo.setDeviceType(Integer.valueOf(body));
			}
		});
		deviceElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				demos.add(demo);
				// Cleared after each device so the next <Device> start builds a fresh object and
				// the same one is never added twice.
				demo = null;
			}
		});
		demoElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				oemConfig.setDemoDevices(demos);
			}
		});

		Element groupElement = rootElement.getChild("Group");
		groupElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				defaultGroup = new Group();
			}
		});
		groupElement.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				defaultGroup.setGroupName(body);
			}
		});
		// Only one default group is supported; it is wrapped in a new list each time </Group>
		// closes.
		groupElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				List<Group> groups = new ArrayList<Group>();
				groups.add(defaultGroup);
				oemConfig.setDefaultGroup(groups);
			}
		});

		rootElement.getChild("oemString").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setOemString(body);
			}
		});

		rootElement.getChild("isSkipCheckPirate").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIsSkipCheckPirate(body);
			}
		});
		Element pushElement = rootElement.getChild("pushconfig");
		pushElement.getChild("sender_id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setSender_ID(body);
			}
		});
		pushElement.getChild("apikey").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setApiKey(body);
			}
		});

		Element restrictElement = rootElement.getChild("OEMRestrict");
		restrictElement.getChild("identifier").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIdentifier(body);
			}
		});
		restrictElement.getChild("isIdentifier").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIsIdentifier(body);
			}
		});

		rootElement.getChild("EnableVTO").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setEnableVTO(body);
			}
		});

		rootElement.getChild("IsOverSeasVerison").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIsOSVersion(body);
			}
		});

		Element flurryElement = rootElement.getChild("FlurryConfig");
		flurryElement.getChild("enableFlurry").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setEnableFlurry(body);
			}
		});
		flurryElement.getChild("flurryKey").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setFlurryKey(body);
			}
		});

		// Any failure raised during parsing, including exceptions from the listeners above, is
		// rethrown as a RuntimeException.
		try {
			Xml.parse(context.getResources().openRawResource(R.raw.config),
					Xml.Encoding.UTF_8, rootElement.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True for 256 and above; e.g. 255 gives false and 256 gives true.
	 */
	public static boolean checkIndex(int nDeviceIndex){
		if(nDeviceIndex >= 256){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing unless the hosting activity is a CCTVMainActivity. A fragment with no activity
	 * also falls through, because instanceof is false for null.
	 */
	public static void showLeftMainMenu(Fragment fragment) {
		FragmentActivity activity = fragment.getActivity();
		if (activity instanceof CCTVMainActivity) {
			CCTVMainActivity actvity2 = (CCTVMainActivity) activity;
			actvity2.getSlidingMenu().showMenu(true);
			actvity2.refresh();
		}
	}

	/**
	 * Fades a view from full to half opacity over 100ms. fillAfter keeps it dimmed after the
	 * animation ends, until the animation is cleared.
	 */
	public static Animation changeAlpha() {
		Animation alpha = new AlphaAnimation(1, 0.5f);
		alpha.setDuration(100);
		alpha.setInterpolator(new AccelerateDecelerateInterpolator());
		alpha.setFillEnabled(true);
		alpha.setFillAfter(true);
		return alpha;
	}


	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
	 * is none or any exception occurs.
	 */
	public static String getHostIp() {
		String ipaddress = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& ip instanceof Inet4Address) {
						return ipaddress = ip.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return ipaddress;
	}

	/**
	 * Encodes the string with the given charset and widens each byte to a char in 0..255; the &
	 * 0xFF turns byte 0xE4 into 228 rather than a negative value. The array is at least 16 long,
	 * with the unused tail left as '\0', so "abc" in UTF-8 gives 16 chars. An unsupported encoding
	 * returns null.
	 */
	public static char[] StringToCharArray(String database, String encoding) {
		try {
			byte[] temp;
			temp = database.getBytes(encoding);
			char[] ch = new char[Math.max(16, temp.length)];
			for (int i = 0; i < temp.length; i++) {
				ch[i] = (char) (temp[i] & 0xFF);
			}
			return ch;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Disabling applies a zero-duration alpha of 0.5 held by fillAfter, so the view looks dimmed
	 * at once. Enabling clears that animation, which restores full opacity.
	 */
	public static void setEnabled(View view, boolean enabled) {

		if (enabled) {
			view.setEnabled(enabled);
			view.clearAnimation();
		} else {
			Animation alpha = new AlphaAnimation(1, 0.5f);
			alpha.setDuration(0);
			alpha.setInterpolator(new AccelerateDecelerateInterpolator());
			alpha.setFillEnabled(true);
			alpha.setFillAfter(true);
			view.startAnimation(alpha);
			view.setEnabled(enabled);
		}
	}

	private static long mLastClickTime = 0;

	/**
	 * Returns true when less than 500ms have passed since the previous call. The timestamp is
	 * updated in both branches, so taps arriving every 400ms all count as fast. The first call
	 * compares against 0 and returns false.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - mLastClickTime;
		if (timeD < 500) {
			mLastClickTime = time;
			return true;
		}
		mLastClickTime = time;
		return false;
	}


	/**
	 * Returns the first child of the content frame, which is the view given to setContentView.
	 */
	public static View getRootView(Activity activitiy) {
		return ((ViewGroup) activitiy.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Shared by both showToast overloads. It is created with the first calling activity and then
	 * reused, with setText replacing the message, so rapid calls update one toast.
	 */
	private static Toast mToast;
	/**
	 * Posts to the UI thread, so these overloads can be called from background threads.
	 */
	public static void showToast(final Activity activity, final int resId) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
				}
				mToast.setText(resId);
				mToast.show();
			}
		});
	}

	public static void showToast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				}
				mToast.setText(msg);
				mToast.show();
			}
		});
	}

	/**
	 * Kept after hideProgressDialog dismisses it, so a later show for the same activity reuses it.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * message must be non-null. An empty message falls back to the connecting text. The single
	 * dialog is reused while the same activity is passed, and created again for a different one.
	 */
	public static void showProgressDialog(Context context, String message, boolean cancelable) {
		String defaultText = context.getString(R.string.common_msg_connecting);
		if(message.isEmpty()){
			message = defaultText;
		}
		// getOwnerActivity is only set for Activity contexts. For any other context it stays null
		// and never equals context, so every call creates a new dialog.
		if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != context) {
			mProgressDialog = ProgressDialog.show(context, context.getString(R.string.common_msg_wait), message);
			if (context instanceof Activity) {
				mProgressDialog.setOwnerActivity((Activity) context);
			}
		} else {
			mProgressDialog.setMessage(message);
		}
		// Applied on both the new and the reused path, so each call sets cancelability again.
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	/**
	 * Does nothing when no dialog has been created yet.
	 */
	public static void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
