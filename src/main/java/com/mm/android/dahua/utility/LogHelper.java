/*
 * Routes tagged messages to the Android log and, optionally, to a per-day text file, with every
 * setting held in static fields shared by the whole process. Each public level method forwards to
 * log, which drops the message while logging is off or its tag is filtered, then prefixes the
 * caller's class, method and line, then prints the message, writes it to the file, or both. Before
 * appending a line, writeLogtoFile asks createFilePath to build the directory chain. setLogMode
 * must be called with openLog true before any output appears, because all three switches start
 * false.
 */
package com.mm.android.dahua.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LogHelper {
	/**
	 * Master switch that log checks first; while it is false nothing is printed or written,
	 * whatever the other two flags say.
	 */
	private static Boolean enableLog = false;
	private static Boolean enableWriteToFile = false;
	private static Boolean enablePrint = false;

	private static enum LogType {
		ERROR, WARN, DEBUG, INFO, VERBOSE
	};

	/**
	 * Nothing in this class reassigns it, so it stays VERBOSE and each message level takes its own
	 * branch in log.
	 */
	private static LogType outPutLogType = LogType.VERBOSE;
	/**
	 * Age in days of the file that delFile removes; at 0, getDateBefore yields the current date.
	 */
	private static int days = 0;
	private static SimpleDateFormat logSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Produces the per-day file name prefix; the date text is joined to LOG_FILE_NAME with no
	 * separator.
	 */
	private static SimpleDateFormat logFile = new SimpleDateFormat("yyyy-MM-dd");
	private static final String LOG_FILE_NAME = "Log.txt";
	/**
	 * log drops any message whose tag is in this list; setFilterTagList replaces the list object
	 * itself.
	 */
	private static ArrayList<String> filterTagList = new ArrayList<String>();
	/**
	 * Read once when the class is initialized; setLogSavePath replaces it for later writes.
	 */
	private static String logDesPath = Environment
			.getExternalStorageDirectory().getPath();

	/**
	 * The Object overloads call toString before log runs, so it is evaluated even when logging is
	 * off, and a null msg throws NullPointerException.
	 */
	public static void w(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.WARN, caller);
	}

	public static void e(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.ERROR, caller);
	}

	public static void d(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.DEBUG, caller);
	}

	public static void i(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.INFO, caller);
	}

	public static void v(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.VERBOSE, caller);
	}

	public static void w(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.WARN, caller);
	}

	public static void e(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.ERROR, caller);
	}

	public static void d(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.DEBUG, caller);
	}

	public static void i(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.INFO, caller);
	}

	public static void v(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.VERBOSE, caller);
	}

	private static void log(String tag, String msg, LogType type,
			StackTraceElement caller) {
		if (!enableLog) {
			return;
		}

		if (filterTagList.contains(tag)) {
			return;
		}

		// The caller prefix is empty for a null caller, so the message is then logged unchanged.
		msg = getCaller(caller) + msg;
		// Each branch requires the message level to equal outPutLogType, or outPutLogType to be
		// VERBOSE; a message that fails all four tests, including every VERBOSE message, falls to
		// the last branch and goes out through Log.v.
		if (LogType.ERROR == type
				&& (LogType.ERROR == outPutLogType || LogType.VERBOSE == outPutLogType)) {
			if (enablePrint) {
				Log.e(tag, msg);
			}
			if (enableWriteToFile) {
				writeLogtoFile(String.valueOf(type), tag, msg, caller);
			}
		} else if (LogType.WARN == type
				&& (LogType.WARN == outPutLogType || LogType.VERBOSE == outPutLogType)) {
			if (enablePrint) {
				Log.w(tag, msg);
			}
			if (enableWriteToFile) {
				writeLogtoFile(String.valueOf(type), tag, msg, caller);
			}
		} else if (LogType.DEBUG == type
				&& (LogType.DEBUG == outPutLogType || LogType.VERBOSE == outPutLogType)) {
			if (enablePrint) {
				Log.d(tag, msg);
			}
			if (enableWriteToFile) {
				writeLogtoFile(String.valueOf(type), tag, msg, caller);
			}
		} else if (LogType.INFO == type
				&& (LogType.INFO == outPutLogType || LogType.VERBOSE == outPutLogType)) {
			if (enablePrint) {
				Log.i(tag, msg);
			}
			if (enableWriteToFile) {
				writeLogtoFile(String.valueOf(type), tag, msg, caller);
			}
		} else {
			if (enablePrint) {
				Log.v(tag, msg);
			}
			if (enableWriteToFile) {
				writeLogtoFile(String.valueOf(type), tag, msg, caller);
			}
		}
	}

	private static void writeLogtoFile(String logType, String tag, String msg,
			StackTraceElement caller) {
		// One Date feeds both the file name and the line timestamp, so a line is always filed
		// under the day it shows.
		Date nowtime = new Date();
		String needWriteFiel = logFile.format(nowtime);
		// Line layout is timestamp, level name, tag and message, each pair separated by four
		// spaces.
		String needWriteMessage = logSdf.format(nowtime) + "    " + logType
				+ "    " + tag + "    " + msg;
		// The return value is ignored; the append below is tried even if a directory could not be
		// made.
		createFilePath(null, logDesPath);
		File file = new File(logDesPath, needWriteFiel + LOG_FILE_NAME);
		try {
			// Append mode keeps the earlier lines of the same day; a new writer is opened and
			// closed for each message.
			FileWriter filerWriter = new FileWriter(file, true);
			BufferedWriter bufWriter = new BufferedWriter(filerWriter);
			bufWriter.write(needWriteMessage);
			bufWriter.newLine();
			bufWriter.close();
			filerWriter.close();
		} catch (IOException e) {
			// Write failures are only printed, so a logging call never throws IOException to its
			// caller.
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the single file dated days before now; files from other days are left in place.
	 */
	public static void delFile() {
		String needDelFiel = logFile.format(getDateBefore());
		File file = new File(logDesPath, needDelFiel + LOG_FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
	}

	private static Date getDateBefore() {
		Date nowtime = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(nowtime);
		// Calendar is lenient by default, so a day below 1 rolls into the previous month: on the
		// 3rd with days 5, DATE becomes -2, which resolves to the 28th of a prior month that has
		// 30 days.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - days);
		return now.getTime();
	}

	public static void setLogSavePath(String path) {
		LogHelper.logDesPath = path;
	}

	public static void setLogMode(boolean openLog, boolean toConsole,
			boolean toFile) {
		LogHelper.enableLog = openLog;
		LogHelper.enablePrint = toConsole;
		LogHelper.enableWriteToFile = toFile;
	}

	public static void setFilterTagList(ArrayList<String> filterlist) {
		// A null list is ignored and the previous filter stays active.
		if (null == filterlist) {
			return;
		}
		// The caller's list is kept by reference, so later edits to it change what gets filtered.
		LogHelper.filterTagList = filterlist;
	}

	/**
	 * Creates the directory chain one segment per call: it takes the text before the next slash,
	 * makes that directory under file (or on its own when file is null), and recurses with the
	 * rest. For "/a/b" the leading slash is stripped, "a" is made, then the recursive call with
	 * file a and "b" makes "a/b".
	 */
	private static boolean createFilePath(File file, String directorys) {
		String directory = null;
		int pos = directorys.indexOf("/");
		// A top-level path with no slash returns false; inside the recursion, a last segment
		// without a slash is still handled.
		if (-1 == pos && null == file) {
			return false;
		}

		if (0 == pos) {
			directorys = directorys.substring(1 + pos, directorys.length());
			pos = directorys.indexOf("/");
		}

		// If no "/" remains, the rest of the string is the last segment.
		if (-1 == pos) {
			pos = directorys.length();
		}
		directory = directorys.substring(0, pos);

		File f = null;
		if (null == file) {
			f = new File(directory);
		} else {
			f = new File(file.getPath() + "/" + directory);
		}

		if (!f.exists()) {
			if (!f.mkdir()) {
				return false;
			}
		}

		// Recursion stops once pos is at or past the last character, which also covers a trailing
		// slash such as "a/".
		if (pos < directorys.length() - 1) {
			createFilePath(f,
					directorys.substring(pos + 1, directorys.length()));
		}

		return true;
	}

	/**
	 * Returns an empty prefix for a null caller; otherwise it returns labelled class name, method
	 * name and line number, with no separator before the message it is prepended to.
	 */
	public static String getCaller(StackTraceElement caller) {
		if (null == caller) {
			return "";
		} else {
			return "类名：" + caller.getClassName() + ",方法名："
					+ caller.getMethodName() + ",行数：" + caller.getLineNumber();
		}
	}
}
