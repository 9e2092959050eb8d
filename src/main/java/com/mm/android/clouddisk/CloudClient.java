/*
 * Wraps a native cloud-storage client behind static methods that share one integer handle, Token,
 * where 0 means no client exists yet. CloudClientLogin must run first. It initializes the native
 * module on first use, recreates and logs in the client whenever the credentials change or the
 * handle stops being valid, and returns the account info string. Every other operation checks the
 * handle through checkTokenValid, which shows an offline toast through the caller's Handler when
 * it is invalid, and otherwise forwards to the matching native method. Login state and the last
 * credentials are kept in static fields.
 */
package com.mm.android.clouddisk;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.utility.UIUtility;

import java.io.UnsupportedEncodingException;

public class CloudClient {

	static {
		// Loads the shared C++ runtime when the class is first used, before any native method
		// below is called.
		System.loadLibrary("gnustl_shared");
	}

	public static String Type_DropBox = "Dropbox";
	public static String Type_SkyDrive = "SkyDrive";
	public static String Type_Huawei = "Huawei";
	public static String Type_Kuaipan = "Kuaipan";

	/**
	 * Credentials of the last login attempt, compared on each call to decide whether to log in
	 * again.
	 */
	static String preType = "";
	static String preUser = "";
	static String prePassword = "";
	
	static boolean loginState = false;

	static public int Token = 0;

	private static boolean checkTokenValid(Handler handler) {
		// The native check reports a valid handle as 1; any other value counts as invalid.
		if (1 == IsTokenValid(Token)) {
			return true;
		}

		// The toast is posted to the caller's Handler, so it runs on that handler's thread and not
		// on the calling worker thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getInstance(), R.string.cloud_disk_offline, Toast.LENGTH_SHORT).show();
			}
		});

		return false;
	}

	static String CloudClientLogin(String type, String User, String Password) {
		Log.d("disk", "type= " + type + "  user=" + User);
		if (Token == 0) {
			InitCloudClientMdl();
		}

		// Logs in again on a change of type, user or password, and also when the current token is
		// no longer reported valid.
		if (!loginState
			|| !preType.equals(type)
			|| !preUser.equals(User)
			|| !prePassword.equals(Password)
			|| 1 != IsTokenValid(Token)) {
			preType = type;
			preUser = User;
			prePassword = Password;

			// The previous native client is released before a new handle replaces it.
			if (Token != 0) {
				ReleaseCloudClient(Token);
			}

			Token = CreateCloudClient(User, Password);

			setBackupInfo(Token, true, UIUtility.getHostIp(), "Android", "3.24.000", type, false, "opencloud.backup.example", 5080);

			int loginRet = ClientLogin(Token, type);

			// Only a return of 1 means success. Otherwise loginState stays false, so the next call
			// retries, and an empty string is returned.
			if (1 != loginRet) {
				loginState = false;
				return "";
			}

			loginState = true;
		}

		return GetInfo(Token);
	}

	static void ClientLogout(Handler handler) {
		if (checkTokenValid(handler)) {
			ClientLogout(Token);
		}
	}

	static String getFileList(Handler handler, String path) {
		if (checkTokenValid(handler)) {
			try {
				// The path goes to native code as UTF-8 bytes with an explicit length. The method
				// returns null on an encoding failure or an invalid handle.
				return list(Token, path.getBytes("UTF-8"), path.getBytes("UTF-8").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns 0 when the native download starts, 1 when it refuses, and -1 when the handle is
	 * invalid.
	 */
	static int startDownload(Handler handler, String localPath, String remotePath, double offset, double orgSize, Object downloader) {
		if (checkTokenValid(handler)) {
			boolean result = startDownload(Token, localPath, remotePath, offset, orgSize, downloader);
			if (result) {
				return 0;
			}

			return 1;
		}

		return -1;
	}

	static boolean stopDownload(Handler handler, String downloadId) {
		if (checkTokenValid(handler)) {
			return stopDownload(Token, downloadId);
		}

		return false;
	}

	static boolean deleteFile(Handler handler, String path) {
		if (checkTokenValid(handler)) {
			return remove(Token, path);
		}

		return false;
	}

	static String shareFile(Handler handler, String path) {
		if (checkTokenValid(handler)) {
			return shareFile(Token, path);
		}
		return null;
	}

	static boolean getThumbnailFile(Handler handler, String localPath, String param, int size) {
		if (checkTokenValid(handler)) {
			return getThumbnail(Token, localPath, param, size);
		}

		return false;
	}

	private static native int InitCloudClientMdl();

	public static native int DestroyCloudClientMdl();

	private static native int CreateCloudClient(String userName, String password);

	private static native int ReleaseCloudClient(int token);

	private static native int IsTokenValid(int token);

	private static native boolean setBackupInfo(int token, boolean on, String deviceId, String clientType, String clientVersion, String cloudType, boolean isPC, String ip, int port);

	static native int ClientLogin(int token, String type);

	public static native int SetLogPrint(boolean bEnable);

	private static native int ClientLogout(int token);

	// 获取用户信息
	private static native String GetInfo(int token);

	private static native String list(int token, byte[] pcPath, int nLen);

	private static native boolean startDownload(int token, String localPath, String remotePath, double offset, double orgSize, Object downloader);

	private static native boolean stopDownload(int token, String downloadId);

	private static native boolean remove(int token, String pcPath);

	// 分享文件
	private static native String shareFile(int token, String pcPath);

	// 获得缩略图
	private static native boolean getThumbnail(int token, String localPath, String param, int countdown);
}
