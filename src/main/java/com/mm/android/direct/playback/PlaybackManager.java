/*
 * Drives recorded-video playback in a grid of play windows, starting from a channel and time range
 * and ending in a camera being played in one window. addChannel starts a record query per window;
 * onQueryRecordResult builds the time-bar cell for the window, then addCamera loads the camera and
 * starts it. Play, pause, resume and seek run asynchronously for the playback source type and
 * synchronously for the file type, and only the synchronous path reports its return value through
 * the callback. Pending queries are kept per window under one lock, and fish-eye mode, frame
 * stepping and speed state are tracked alongside window events.
 */
package com.mm.android.direct.playback;

import android.content.Context;
import android.content.SharedPreferences;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.boshi.R;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.Base64;
import com.mm.buss.login.LoginModule;
import com.mm.buss.queryrecord.QueryRecordFileTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlaybackManager extends PlayWindowControl
		implements QueryRecordFileTask.OnQueryRecordResultListener, PlaybackFragment.IAddQueryTaskSync {

	/**
	 * Source type for recorded playback; each player call below compares mSourceType with 0 to
	 * choose the asynchronous window calls.
	 */
	public static final int TYPE_PLAYBACK = 0;

	/**
	 * Source type for file playback; the synchronous window calls are used and their return codes
	 * reach the callback.
	 */
	public static final int TYPE_FILEPLAY = 1;

	/**
	 * Upper bound for setSpeed and setSpeedEX; doubling past it is refused or wraps.
	 */
	private static final float MAX_SPEED = 8.0F;

	/**
	 * When true, addCamera records each started camera in pushPlayList and window dragging is not
	 * forwarded.
	 */
	private boolean mIsPushEvent = false;

	/**
	 * Guards against opening the device list twice; set in onControlClick and cleared only through
	 * setShowDevList.
	 */
	private boolean mIsShowDeviceList = false;

	private boolean mIsFishMode = false;

	private int mSourceType = 0;

	/**
	 * Maps a window index to its pending record query, so each window has at most one query; read
	 * and written only while holding mTaskLock.
	 */
	private Map<Integer, QueryRecordFileTask> mQueryRecordTaskMap = new HashMap();

	/**
	 * Zero-length array used only as the monitor that guards mQueryRecordTaskMap.
	 */
	private byte[] mTaskLock = new byte[0];

	private PlaybackCallback mCallback;

	/**
	 * Created lazily by addCamera and written out by savePlayers.
	 */
	private List<PlayBackInfo> pushPlayList;

	/**
	 * 查询录像队列
	 */
	public static List<PlaybackQuerys> mPlaybackQuerys = new ArrayList();

	public void setType(int type) {
		this.mSourceType = type;
	}

	public void setPushEvent(boolean isPush) {
		this.mIsPushEvent = isPush;
	}

	/**
	 * Pending queries are cancelled before the windows close so no query can add a camera after
	 * teardown; the callback is dropped before the base class releases its state.
	 */
	public void unInit() {
		cleanQueryTask();
		closeAll();
		this.mCallback = null;
		super.unInit();
	}

	public void setCallBack(PlaybackCallback call) {
		super.setCallBack(call);
		this.mCallback = call;
	}

	public void setShowDevList(boolean isShow) {
		this.mIsShowDeviceList = isShow;
	}

	public void setIsFishMode(boolean isShow) {
		this.mIsFishMode = isShow;
	}

	public boolean isFishMode() {
		return this.mIsFishMode;
	}

	/**
	 * True while a record query for this window is still pending, that is, from addChannel until
	 * onQueryRecordResult or a cancel.
	 */
	public boolean isQueryRecord(int windex) {
		synchronized(this.mTaskLock) {
			return this.mQueryRecordTaskMap.containsKey(Integer.valueOf(windex));
		}
	}

	/**
	 * Cancels every pending query and empties the map in one locked step, so isQueryRecord reports
	 * false for all windows afterwards.
	 */
	public void cleanQueryTask() {
		synchronized (this.mTaskLock) {
			Set<Map.Entry<Integer, QueryRecordFileTask>> set = this.mQueryRecordTaskMap.entrySet();

			for (Map.Entry entry : set) {
				QueryRecordFileTask task = (QueryRecordFileTask) entry.getValue();
				task.cancel(true);
			}

			this.mQueryRecordTaskMap.clear();
		}
	}

	/**
	 * Looks up the channel and its device, then starts a record query for the window; if either
	 * lookup fails, the callback gets failure code 20001.
	 */
	public void addChannel(int win, int channelId, NET_TIME startTime,
			NET_TIME endTime) {
		LogHelper.d("playback",
				"time:" + startTime.toString() + "," + endTime.toString(),
				null);
		Channel channel = ChannelManager.instance().getChannelByID(channelId);
		if ((channel == null) && (this.mCallback != null)) {
			this.mCallback.onQueryReordFaild(win, 20001);
			return;
		}

		Device device = DeviceManager.instance()
				.getDeviceByChannelID(channelId);
		if ((device == null) && (this.mCallback != null)) {
			this.mCallback.onQueryReordFaild(win, 20001);
			return;
		}

		try {
			QueryRecordFileTask task = new QueryRecordFileTask(win, device,
					channel, startTime, endTime, this);

			// A newer query for the same window replaces the older one, and the older one is
			// cancelled so only the latest result fills the window.
			synchronized (this.mTaskLock) {
				QueryRecordFileTask oldTask = this.mQueryRecordTaskMap.put(Integer.valueOf(win), task);
				if (oldTask != null) {
					oldTask.cancel(true);
				}
			}

			task.execute(new String[0]);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Converts the time range to seconds, hands a new playback camera to the window and starts it;
	 * with no play window, the callback gets result -1.
	 */
	public void addCamera(int win, Device device, int channel,
			NET_TIME startTime, NET_TIME endTime, int streamType) {
		if (this.mPlayWindow == null) {
			if (this.mCallback != null) {
				this.mCallback.onPlayerResult(win, -1, 0);
			}
			return;
		}

		LoginParam loginParam = LoginModule.instance().getLoginParam(device);

		DirectPBCamera camera = new DirectPBCamera();
		camera.loginParam = loginParam;
		camera.channel = channel;
		camera.streamType = streamType;
		camera.beginTime = TimeUtils.NetTimeToSecode(startTime);
		camera.endTime = TimeUtils.NetTimeToSecode(endTime);
		this.mPlayWindow.addCamera(win, camera);
		play(win);
		// In push mode each started camera is remembered with its channel ID, so savePlayers can
		// persist the set of played channels.
		if (this.mIsPushEvent) {
			Channel target = ChannelManager.instance().getChannelByDIDAndNum(
					device.getId(), channel);
			if (target != null) {
				if (this.pushPlayList == null) {
					this.pushPlayList = new ArrayList();
				}

				PlayBackInfo info = new PlayBackInfo();
				info.deviceID = device.getId();
				info.channelNum = channel;
				info.channelID = target.getId();
				info.startTime = startTime;
				info.endTime = endTime;
				this.pushPlayList.add(info);
			}
		}

	}

	/**
	 * Serialises pushPlayList with Java object serialisation, Base64-encodes it and stores it in
	 * the "PUSH_MEM" preferences under deviceID + "video"; an empty list stores an empty string so
	 * getPlayer returns null for it.
	 */
	public void savePlayers(Context con, String deviceID) {
		SharedPreferences share = con.getSharedPreferences("PUSH_MEM", 0);
		SharedPreferences.Editor editor = share.edit();
		try {
			if (this.pushPlayList.size() > 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(this.pushPlayList);
				String logIfo = new String(
						Base64.encode(baos.toByteArray()));
				editor.putString(deviceID + "video", logIfo);
				editor.commit();
			}

			if (this.pushPlayList.size() == 0) {
				editor.putString(deviceID + "video", "");
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cleanPlayers() {
		if (this.pushPlayList != null)
			this.pushPlayList.clear();
	}

	/**
	 * Reverses savePlayers: decodes the Base64 string and deserialises the list, returning null
	 * when the key is missing or empty or when decoding fails.
	 */
	public List<PlayBackInfo> getPlayer(Context con, String deviceID) {
		SharedPreferences share = con.getSharedPreferences("PUSH_MEM", 0);
		String userInfoStr = share.getString(deviceID + "video", null);
		if ((userInfoStr != null) && (userInfoStr.length() > 0)) {
			byte[] userInfoBase64 = Base64.decode(userInfoStr);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					userInfoBase64);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				List result = (List) ois.readObject();
				return result;
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Toggles playback for one window, treating status 0 as playing (paused here), 2 as paused
	 * (resumed) and 1 as stopped (played again, with audio if sound is on). The status sent to the
	 * callback is 2 after a pause, 1 for any other status and 0 otherwise.
	 */
	public void switchPlayOrPaus(int index) {
		if (this.mPlayWindow == null) {
			return;
		}

		if (this.mPlayWindow.getCamera(index) == null)
			return;
		int ret = 0;
		int status = this.mPlayWindow.getPlayerStatus(index);

		boolean isFramePlay = false;
		if (this.mPlayWindow.getFlag(index, "framePlay") != null) {
			isFramePlay = ((Boolean) this.mPlayWindow.getFlag(index,
					"framePlay")).booleanValue();
		}
		// In frame-step mode the first action is to return to continuous play; the window is
		// restarted only if it had stopped.
		if (isFramePlay) {
			stopPlayOneFrame(index);
			if (status == 1) {
				play(index);
				if (this.mIsSoundOn)
					this.mPlayWindow.playAudio(index);
			}

		} else if (status == 0) {
			pause(index);
			ret = 2;
		} else if (status == 2) {
			resume(index);
		} else if (status == 1) {
			play(index);
			if (this.mIsSoundOn)
				this.mPlayWindow.playAudio(index);
		} else {
			ret = 1;
		}

		if (this.mCallback != null)
			this.mCallback.onPlayStatusChanged(index, ret);
	}

	/**
	 * Steps one frame unless the window is stopped (status 1), sets the "framePlay" flag that
	 * switchPlayOrPaus, setSpeed and seek check, and resets the speed image as for 1.0.
	 */
	public void playOneFrame(int index) {
		if (this.mPlayWindow == null) {
			return;
		}

		if (this.mPlayWindow.isCameraExist(index)) {
			int status = this.mPlayWindow.getPlayerStatus(index);
			if (status != 1) {
				this.mPlayWindow.playNextFrame(index);
				this.mPlayWindow.addFlag(index, "framePlay", Boolean.valueOf(true));
				upDateSpeedIcon(index, 2, 1.0F);
				if (this.mCallback != null)
					this.mCallback.onPlayStatusChanged(index, 2);
			}
		}
	}

	/**
	 * Restores continuous playback only when the "framePlay" flag is present and true, so it does
	 * nothing for windows that never stepped frames.
	 */
	private void stopPlayOneFrame(int index) {
		if (this.mPlayWindow.getFlag(index, "framePlay") == null)
			return;
		if (((Boolean) this.mPlayWindow.getFlag(index, "framePlay"))
				.booleanValue()) {
			this.mPlayWindow.playContinuousFrame(index);
			this.mPlayWindow.addFlag(index, "framePlay", Boolean.valueOf(false));
		}
	}

	/**
	 * Toggles fish-eye for a window that has a playing stream. Entering needs enableFishEye to
	 * succeed and then turns off e-zoom and maximises the window; leaving restores e-zoom and the
	 * window size.
	 */
	public void onFishEyeClick(int index) {
		if (this.mPlayWindow == null) {
			return;
		}

		if (!this.mPlayWindow.isStreamPlayed(index)) {
			return;
		}
		if (this.mIsFishMode) {
			this.mPlayWindow.disableFishEye(index);
			this.mPlayWindow.enableEZoom(index);
			this.mPlayWindow.resumeWindow(index);
			this.mIsFishMode = false;
		} else if (this.mPlayWindow.enableFishEye(index)) {
			this.mPlayWindow.disableEZoom(index);
			this.mPlayWindow.maximizeWindow(index);
			this.mIsFishMode = true;
		}

		if (this.mCallback != null)
			this.mCallback.notifyFishBtn(this.mIsFishMode);
	}

	/**
	 * Acts on the currently selected window, not on a given index; callers pass false when they
	 * resize the window themselves or do not need it resized.
	 */
	public void exitFishMode(boolean isNeedResize) {
		int index = this.mPlayWindow.getSelectedWindowIndex();
		if (this.mIsFishMode) {
			this.mPlayWindow.disableFishEye(index);
			this.mPlayWindow.enableEZoom(index);
			if (isNeedResize) {
				this.mPlayWindow.resumeWindow(index);
			}

			this.mIsFishMode = false;
			if (this.mCallback != null)
				this.mCallback.notifyFishBtn(false);
		}
	}

	/**
	 * Halves or doubles the speed of a playing or paused window and refuses steps outside 0.125 to
	 * 8. Example: 4.0 fast gives 8.0, but 8.0 fast would give 16.0, which is over the limit, so it
	 * stays 8.0; 0.125 slow gives 0.0625 and stays 0.125.
	 */
	public void setSpeed(int index, boolean fast) {
		if (this.mPlayWindow != null) {
			if (this.mPlayWindow.isCameraExist(index)) {
				stopPlayOneFrame(index);
				if ((this.mPlayWindow.isStreamPlayed(index))
						&& (this.mPlayWindow.getPlayerStatus(index) != 1)) {
					float speed = this.mPlayWindow.getPlaySpeed(index);
					if (fast) {
						float temp = speed * 2.0F;
						speed = temp > MAX_SPEED ? speed : temp;
					} else {
						float temp = speed / 2.0F;
						speed = temp < 0.125F ? speed : temp;
					}
					this.mPlayWindow.setPlaySpeed(index, speed);
					upDateSpeedIcon(index, 2, speed);
					if (this.mCallback != null) {
						this.mCallback.onPlayStatusChanged(index, 0);
					}

					// Changing speed on a paused window (status 2) also resumes it.
					int status = this.mPlayWindow.getPlayerStatus(index);
					if (status == 2)
						resume(index);
				}
			}
		}
	}

	/**
	 * Same as setSpeed except that a step past either limit wraps back to 1.0. Example: 8.0 fast
	 * gives 16.0, which exceeds MAX_SPEED, so the speed becomes 1.0; 0.125 slow also gives 1.0.
	 */
	public void setSpeedEX(int index, boolean fast) {
		if (this.mPlayWindow != null) {
			if (this.mPlayWindow.isCameraExist(index)) {
				stopPlayOneFrame(index);
				if ((this.mPlayWindow.isStreamPlayed(index))
						&& (this.mPlayWindow.getPlayerStatus(index) != 1)) {
					float speed = this.mPlayWindow.getPlaySpeed(index);
					if (fast) {
						float temp = speed * 2.0F;
						speed = temp > MAX_SPEED ? 1.0F : temp;
					} else {
						float temp = speed / 2.0F;
						speed = temp < 0.125F ? 1.0F : temp;
					}
					this.mPlayWindow.setPlaySpeed(index, speed);
					upDateSpeedIcon(index, 2, speed);
					if (this.mCallback != null) {
						this.mCallback.onPlayStatusChanged(index, 0);
					}

					int status = this.mPlayWindow.getPlayerStatus(index);
					if (status == 2)
						resume(index);
				}
			}
		}
	}

	/**
	 * Chooses the toolbar image for a speed. Exact float comparison holds because speeds only come
	 * from halving or doubling 1.0, which are exact powers of two. For 1.0 the slot is set with 8
	 * rather than given an image, and a speed not listed here leaves the image that was shown
	 * before.
	 */
	public void upDateSpeedIcon(int winIndex, int index, float speed) {
		this.mPlayWindow.setToolbarImageVisible(winIndex, index, 0);
		if (speed == 1.0F) {
			this.mPlayWindow.setToolbarImageVisible(winIndex, index, 8);
		} else if (speed == 0.5F) {
			this.mPlayWindow.setToolbarImage(
					"R.drawable.playback_1_2x_h",
					R.drawable.playback_1_2x_h);
			this.mPlayWindow.showToolbarImage(winIndex, index,
					"R.drawable.playback_1_2x_h");
		} else if (speed == 0.25F) {
			this.mPlayWindow.setToolbarImage(
					"R.drawable.playback_1_4x_h",
					R.drawable.playback_1_4x_h);
			this.mPlayWindow.showToolbarImage(winIndex, index,
					"R.drawable.playback_1_4x_h");
		} else if (speed == 0.125F) {
			this.mPlayWindow.setToolbarImage(
					"R.drawable.playback_1_8x_h",
					R.drawable.playback_1_8x_h);
			this.mPlayWindow.showToolbarImage(winIndex, index,
					"R.drawable.playback_1_8x_h");
		} else if (speed == 2.0F) {
			this.mPlayWindow.setToolbarImage(
					"R.drawable.playback_2x_h",
					R.drawable.playback_2x_h);
			this.mPlayWindow.showToolbarImage(winIndex, index,
					"R.drawable.playback_2x_h");
		} else if (speed == 4.0F) {
			this.mPlayWindow.setToolbarImage(
					"R.drawable.playback_4x_h",
					R.drawable.playback_4x_h);
			this.mPlayWindow.showToolbarImage(winIndex, index,
					"R.drawable.playback_4x_h");
		} else if (speed == 8.0F) {
			this.mPlayWindow.setToolbarImage(
					"R.drawable.playback_8x_h",
					R.drawable.playback_8x_h);
			this.mPlayWindow.showToolbarImage(winIndex, index,
					"R.drawable.playback_8x_h");
		}
	}

	/**
	 * Seeks a window to an absolute time in seconds. A stopped window (status 1) is first played
	 * again, and only the playback source type also seeks; a paused window (status 2) seeks and
	 * then resumes.
	 */
	public void seek(int index, long second) {
		if (this.mPlayWindow == null) {
			return;
		}
		if (this.mPlayWindow.getCamera(index) == null)
			return;

		stopPlayOneFrame(index);
		int status = this.mPlayWindow.getPlayerStatus(index);
		if (status == 1) {
			play(index);
			if (this.mIsSoundOn)
				this.mPlayWindow.playAudio(index);
			if (this.mSourceType == 0)
				seek(index, new Time(second));
		} else {
			seek(index, new Time(second));
		}

		if (status == 2) {
			resume(index);
		}

		if (this.mCallback != null)
			this.mCallback.onPlayStatusChanged(index, 0);
	}

	/**
	 * Snaps a requested time to recorded footage, assuming the cell's files are ordered by time.
	 * Example with files 100–200 and 300–400: 50 gives 100, 150 stays 150, 250 gives 300 and 450
	 * gives -1. A missing cell or an empty list also gives -1.
	 */
	public long getSeekTime(long second, PlaybackWinCell cell) {
		if (cell == null) {
			return -1L;
		}
		List files = cell.getRecordfiles();
		if ((files == null) || (files.size() == 0)) {
			return -1L;
		}

		if (second < TimeUtils
				.NetTimeToSecode(((NET_RECORDFILE_INFO) files.get(0)).starttime)) {
			return TimeUtils
					.NetTimeToSecode(((NET_RECORDFILE_INFO) files.get(0)).starttime);
		}

		int i = 0;

		if (second > TimeUtils.NetTimeToSecode(((NET_RECORDFILE_INFO) files
				.get(files.size() - 1)).endtime)) {
			return -1L;
		}

		for (; i < files.size(); i++) {
			NET_RECORDFILE_INFO file = (NET_RECORDFILE_INFO) files.get(i);
			if ((second >= TimeUtils.NetTimeToSecode(file.starttime))
					&& (second <= TimeUtils.NetTimeToSecode(file.endtime))) {
				return second;
			}

			// A time in the gap before the next file jumps to that file's start
			if (i < files.size() - 1) {
				NET_RECORDFILE_INFO nextFile = (NET_RECORDFILE_INFO) files
						.get(i + 1);
				if ((second > TimeUtils.NetTimeToSecode(file.endtime))
						&& (second < TimeUtils
								.NetTimeToSecode(nextFile.starttime))) {
					return TimeUtils.NetTimeToSecode(nextFile.starttime);
				}
			}
		}
		return -1L;
	}

	/**
	 * Collects channel IDs for windows 0 to 3 that hold a camera, then adds the channel of each
	 * pending query so windows still loading are counted too.
	 */
	public ArrayList<Integer> getOpenedChannels() {
		ArrayList chanellList = new ArrayList();
		for (int i = 0; i < 4; i++) {
			if (this.mPlayWindow.getCamera(i) != null) {
				chanellList.add(getChannelByWindowIndex(i).getId());
			}

		}

		synchronized (this.mTaskLock) {
			Set<Map.Entry<Integer, QueryRecordFileTask>> set = this.mQueryRecordTaskMap.entrySet();
			for (Map.Entry entry : set) {
				QueryRecordFileTask task = (QueryRecordFileTask) entry
						.getValue();
				chanellList.add(task.mChannel.getId());
			}
		}
		return chanellList;
	}

	/**
	 * The playback type starts asynchronously and reports elsewhere; the file type plays
	 * synchronously and reports its return code with operation 0.
	 */
	private void play(int index) {
		if (this.mSourceType == 0) {
			this.mPlayWindow.playAsync(index);
		} else {
			int returnValue = this.mPlayWindow.play(index);
			if (this.mCallback != null)
				this.mCallback.onPlayerResult(index, returnValue, 0);
		}
	}

	/**
	 * The synchronous path reports its result with operation code 2, as resume uses 3 and seek
	 * uses 4.
	 */
	public void pause(int index) {
		if (this.mSourceType == 0) {
			this.mPlayWindow.pauseAsync(index);
		} else {
			int returnValue = this.mPlayWindow.pause(index);
			if (this.mCallback != null)
				this.mCallback.onPlayerResult(index, returnValue, 2);
		}
	}

	private void resume(int index) {
		if (this.mSourceType == 0) {
			this.mPlayWindow.resumeAsync(index);
		} else {
			int returnValue = this.mPlayWindow.resume(index);
			if (this.mCallback != null)
				this.mCallback.onPlayerResult(index, returnValue, 3);
		}
	}

	/**
	 * Time wraps the seconds value given to the public seek.
	 */
	private void seek(int index, Time time) {
		if (this.mSourceType == 0) {
			this.mPlayWindow.seekAsync(index, time);
		} else {
			int returnValue = this.mPlayWindow.seek(index, time);
			if (this.mCallback != null)
				this.mCallback.onPlayerResult(index, returnValue, 4);
		}
	}

	/**
	 * The pending query for the window is cancelled and removed before the window closes, so
	 * isQueryRecord is false for it; then the speed image, time bar and status are reset.
	 */
	public void closeWindow(int index, String url) {
		synchronized (this.mTaskLock) {
			if (this.mQueryRecordTaskMap.containsKey(Integer.valueOf(index))) {
				QueryRecordFileTask task = this.mQueryRecordTaskMap
						.get(Integer.valueOf(index));
				task.cancel(true);
				this.mQueryRecordTaskMap.remove(Integer.valueOf(index));
			}
		}

		super.closeWindow(index, url);
		upDateSpeedIcon(index, 2, 1.0F);
		if (this.mCallback != null) {
			this.mCallback.onClearTimeBar(index);
			this.mCallback.onPlayStatusChanged(index, 1);
		}
	}

	/**
	 * Resets speed images only for the cells of the current page, from page × cells per page for
	 * one page width; for example page 1 with 4 cells gives indices 4 to 7. The callback receives
	 * -1 instead of a window index.
	 */
	public void closeAll() {
		cleanQueryTask();

		if (this.mIsFishMode) {
			exitFishMode(false);
		}
		super.closeAll();
		int i = this.mPlayWindow.getCurrentPage()
				* this.mPlayWindow.getPageCellNumber();

		for (int index = i; index < i
				+ this.mPlayWindow.getPageCellNumber(); index++) {
			upDateSpeedIcon(index, 2, 1.0F);
		}
		if (this.mCallback != null) {
			this.mCallback.onClearTimeBar(-1);
			this.mCallback.onPlayStatusChanged(-1, 1);
		}
	}

	/**
	 * Open shows the device list at most once until setShowDevList clears the guard; Replay
	 * toggles play and pause like switchPlayOrPaus.
	 */
	public void onControlClick(int winIndex, IWindowListener.ControlType controlType) {
		if (controlType == IWindowListener.ControlType.Control_Open) {
			if (this.mIsShowDeviceList) {
				return;
			}
			this.mIsShowDeviceList = true;
			if (this.mCallback != null)
				this.mCallback.onOpenDeviceList(winIndex);
		} else if (controlType == IWindowListener.ControlType.Control_Reflash) {
			if (this.mCallback != null)
				this.mCallback.onReflash(winIndex);
		} else if (controlType == IWindowListener.ControlType.Control_Replay) {
			switchPlayOrPaus(winIndex);
		}
	}

	/**
	 * Toolbar button 0 flashes while the window is zoomed past 1.0 and stops flashing at 1.0 or
	 * below.
	 */
	public void onEZooming(int index, float eZoom) {
		super.onEZooming(index, eZoom);
		if (this.mPlayWindow == null) return;
		if (eZoom <= 1.0F)
			this.mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
		else
			this.mPlayWindow.startToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
	}

	/**
	 * A drag is forwarded only outside fish-eye and push mode, and only for a window that holds a
	 * camera or has a query pending.
	 */
	public void onMoveWindowBegin(int index) {
		super.onMoveWindowBegin(index);
		if (this.mIsFishMode) {
			return;
		}
		if (this.mIsPushEvent) {
			return;
		}
		if (this.mIsFishMode) {
			return;
		}
		if (this.mPlayWindow.getCamera(index) == null
				&& !isQueryRecord(index)) {
			return;
		}

		if (this.mCallback != null)
			this.mCallback.onMoveWindowBegin(index);
	}

	public void onMovingWindow(int index, float x, float y) {
		super.onMovingWindow(index, x, y);
		if (this.mCallback != null)
			this.mCallback.onMovingWindow(index, x, y);
	}

	/**
	 * An empty window keeps the base class result; otherwise the callback decides the return value
	 * when present.
	 */
	public boolean onMoveWindowEnd(int index, float x, float y) {
		super.onMoveWindowEnd(index, x, y);
		if (this.mPlayWindow.getCamera(index) == null
				&& !isQueryRecord(index)) {
			return super.onMoveWindowEnd(index, x, y);
		}
		if (this.mCallback != null) {
			return this.mCallback.onMoveWindowEnd(index, x, y);
		}
		return super.onMoveWindowEnd(index, x, y);
	}

	public void onSelectWinIndexChange(int newIndex, int oldIndex) {
		super.onSelectWinIndexChange(newIndex, oldIndex);
		if (this.mCallback != null)
			this.mCallback.onSelectWinIndexChange(newIndex, oldIndex);
	}

	public void onWindowSelected(int index) {
		super.onWindowSelected(index);
		if (this.mCallback != null)
			this.mCallback.onWindowSelected(index);
	}

	public void onPlayFinished(int index) {
		super.onPlayFinished(index);
		if (this.mCallback != null)
			this.mCallback.onPlayFinished(index);
	}

	public void onPlayerTime(int index, Time time) {
		super.onPlayerTime(index, time);
		if (this.mCallback != null)
			this.mCallback.onPlayerTime(index, time);
	}

	/**
	 * A zoomed window is reset to identity and the event is consumed. Otherwise fish-eye is left
	 * without a resize when pageRow is 1, and false is returned.
	 */
	public boolean onWindowDBClick(int winIndex, int pageRow) {
		if (this.mPlayWindow.getScale(winIndex) > 1.0F) {
			this.mPlayWindow.setIdentity(winIndex);
			this.mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
			return true;
		}
		if ((pageRow == 1) && (this.mIsFishMode)) {
			exitFishMode(false);
		}

		return false;
	}

	/**
	 * On success (code 0) the list must be non-empty, since its first start time and last end time
	 * set the range. The seek-bar scale is DateSeekBar.MAX divided by the span in seconds, and a
	 * zero span is treated as 1 second to avoid dividing by zero. The map entry is removed
	 * whatever the outcome.
	 */
	public void onQueryRecordResult(int code, int winIndex, Device device, int channelId,
			int channelNo, List<NET_RECORDFILE_INFO> recordFileList, int streamType) {
		if (code == 0) {
			NET_TIME startTime = recordFileList.get(0).starttime;
			NET_TIME endTime = recordFileList
					.get(recordFileList.size() - 1).endtime;

			Date start = TimeUtils.NetTimeToData(startTime);
			Date end = TimeUtils.NetTimeToData(endTime);
			PlaybackWinCell cell = new PlaybackWinCell();
			cell.setStartDate(TimeUtils.NetTimeToDataEX(startTime));
			cell.setRecordfiles(recordFileList);
			cell.setCurPos((start.getTime() - cell.getStartDate().getTime()) / 1000L);
			long totalTime = (end.getTime() - start.getTime()) / 1000L;
			if (totalTime == 0L) totalTime = 1L;
			cell.setmCurScale(DateSeekBar.MAX / totalTime);
			this.mPlayWindow.addFlag(winIndex, "winCell", cell);
			addCamera(winIndex, device, channelNo, startTime, endTime, streamType);
		} else if (this.mCallback != null) {
			this.mCallback.onQueryReordFaild(winIndex, code);
		}
		synchronized (this.mTaskLock) {
			this.mQueryRecordTaskMap.remove(Integer.valueOf(winIndex));
		}
	}

	/**
	 * Takes one request from the head of the shared static queue per call, starts its query and
	 * then removes it.
	 */
	@Override
	public void onAddQueryTaskSync() {
		if (mPlaybackQuerys.size() != 0) {
			int channelID = mPlaybackQuerys.get(0).mChannelId;
			addChannel(mPlaybackQuerys.get(0).mWinIndex, channelID,
					mPlaybackQuerys.get(0).mStartTime,
					mPlaybackQuerys.get(0).mEndTime);
			mPlaybackQuerys.remove(0);
		}
	}

}
