/*
 * Finds files under a folder whose names end with a given suffix, sorted by path in descending
 * order, and derives related data from them: paths with the suffix swapped, MediaStore thumbnail
 * paths, and groups keyed by a date-like prefix of the file name. The grouping overload depends on
 * that sort to keep files with the same prefix next to each other. Two small helpers report a file
 * size in kilobytes and copy a file through channels, returning the elapsed milliseconds.
 */
package com.mm.android.direct.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class FileUtils {
	/**
	 * 递归查找文件(如果为目录则递归查找, 如果为文件则添加到当前数组中)，只处理指定后缀的文件
	 * @param folderPath // 文件夹路径  
	 * @param imgs   // 符合条件的文件路径数组 
	 * @param Suffix
	 */
	public static void getFilePath(String folderPath, ArrayList<String> imgs, final String Suffix) {
		if (folderPath == null) return;
		File file = new File(folderPath);
		// The filter also applies to directories, so a subfolder is searched only if its own name
		// ends with the suffix. The name is lower-cased before the test, so Suffix must be lower
		// case to match anything.
		File[] files = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File arg0) {
				if (arg0.getName().toLowerCase().endsWith(Suffix))
					return true;
				return false;
			}
		});
		if (files == null) return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return rhs.compareTo(lhs);
			}
		});
		for (File f : files) {
			if (f.isDirectory()) {
				getFilePath(f.getPath(), imgs, Suffix);
			} else {
				imgs.add(f.getPath());
			}
		}
	}

	/**
	 * 递归查找指定后缀的文件，并生成替换后缀后的路径及其缩略图路径
	 * @param folderPath // 文件夹路径  
	 * @param imgs   // 符合条件的文件路径数组 
	 * @param paths  // 替换后缀后的路径数组
	 * @param thumbs // 缩略图路径数组
	 * @param suffix_old
	 * @param suffix
	 */
	public static void getFilePath(Context ctx,String folderPath, ArrayList<String> imgs, ArrayList<String> paths,ArrayList<String> thumbs,String suffix_old,String suffix) {
		
		// imgs is filled first and then read from index 0, so any entries it already held also get
		// converted paths and thumbnails.
		getFilePath(folderPath, imgs,suffix_old);
		
		for (int i = 0; i < imgs.size(); i++) {
			String Path=imgs.get(i).replace(suffix_old, suffix);
			paths.add(Path);
			thumbs.add(FileUtils.getThumbPath(ctx,Path));
		}
		
	}
	
	/**
	 * 查找指定后缀的文件，记录路径和缩略图路径，并按文件名得到的分组名称归类
	 * @param taskid // 文件夹路径  
	 * @param imgs   // 符合条件的文件路径数组 
	 * @param thumbs // 缩略图路径数组
	 * @param filelist // 分组名称到文件路径的映射
	 * @param Suffix
	 */
	public static void getFilePath(Context ctx,String taskid, ArrayList<String> imgs,ArrayList<String> thumbs,HashMap<String,ArrayList<String>> filelist, final String Suffix) {
		if (taskid == null) return;
		File file = new File(taskid);
		File[] files = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File arg0) {
				if (arg0.getName().toLowerCase().endsWith(Suffix))
					return true;
				return false;
			}
		});
		if (files == null) return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return rhs.compareTo(lhs);
			}
		});
		int len = files.length;
		ArrayList<String> arraydata=new ArrayList<String>();
		String currentdata="";
		for(int i=0;i<len;i++){
			File f=files[i];
			if (f.isDirectory()) {
				// Files inside subdirectories go into imgs through the three-argument overload, so
				// they get no thumbnail and no group entry. imgs and thumbs can then differ in
				// length.
				getFilePath(f.getPath(), imgs, Suffix);
			} else {
				imgs.add(f.getPath());
				thumbs.add(getThumbPath(ctx,f.getPath()));
				String path=f.getPath();
				String type=getPathName(path);//获取分组名称
				
				
				// The first file seeds the current group. When the group name changes, a copy of
				// the collected paths is put into filelist before the next group starts. If a
				// group name appears again later, it replaces the earlier entry; the descending
				// sort prevents this for date-prefixed names.
				if(TextUtils.isEmpty(currentdata)){//当前名字为空，则赋值
					currentdata=type;
				}
				if(type.equals(currentdata)){//分组名字跟当前一样
					arraydata.add(path);
				}else{//分组名字跟当前不一样
					ArrayList<String> currentlist=new ArrayList<String>();
					currentlist.addAll(arraydata);
					filelist.put(currentdata, currentlist);
					
					arraydata.clear();
					arraydata.add(path);
					currentdata=type;
				}
			}
		}
		// The last group is stored after the loop, so it is kept even when the final entry is a
		// directory.
		if(!arraydata.isEmpty()){
			filelist.put(currentdata, new ArrayList<String>(arraydata));
		}
	}

	
	
	/**
	 * 获取缩略图的地址
	 * @param path
	 * @return
	 */
	private static String getThumbPath(Context ctx,String path) {

	    // Defaults: "-1" is the image id when MediaStore has no row for the path, and the original
	    // path is returned when a query returns null or no thumbnail row is found.
	    String ls_image_id = "-1";
	    String ls_thumb = path;
	    // 利用_data =的view找到一个_id序列号
	    String searchimage = "_data = ?";

	    ContentResolver mCR = ctx.getContentResolver();

	    Cursor c = mCR.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, searchimage, new String[] { path }, null);
	    if (c == null) {
	        return ls_thumb;
	    }

	    if (c.moveToFirst()) {
	        int c1 = c.getColumnIndex(("_ID"));
	        ls_image_id = c.getInt(c1) + "";
	    }
	    c.close();
	    // The second query reads the _data column of the thumbnail linked to that image id. If no
	    // row matches, the input path is returned.
	    String searchtravel_thumb = "image_id = '" + ls_image_id + "'";
	    c = mCR.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { "_data" }, searchtravel_thumb, null, null);
	    if (c == null) {
	        return ls_thumb;
	    }
	    
	    if (c.moveToFirst()) {
	        
	        int pr1 = c.getColumnIndex(("_data"));
	        ls_thumb = c.getString(pr1);
	    } else{
	    	ls_thumb=path;
	    }
	    c.close();
	    return ls_thumb;
	}
	
	/**
	 * 根据文件名前8位生成分组名称(xxxx-xx-xx)
	 * @param path
	 * @return
	 */
	public static String getPathName(String path) {
		// Needs at least eight characters after the last '/', otherwise substring throws. Example:
		// ".../YYYYMMDDhhmmss.jpg" gives "YYYY-MM-DD". A path without '/' is read from index 0.
		String type="";
		int index=path.lastIndexOf("/");
		String year=path.substring(index+1,index+5);
		String month=path.substring(index+5,index+7);
		String day=path.substring(index+7,index+9);
		
		type=year+"-"+month+"-"+day;
		
		return type;
	}
	
	/**
	 *  文件的大小
	 * @param file
	 * @return
	 */
	public static String getFileSize(String file) {
	    String value = null;
	    FileInputStream fis = null;
	    try {
	        File f = new File(file);
	        fis = new FileInputStream(f);
	        DecimalFormat fmt = new DecimalFormat("#.##");
	        // The byte count from available() on a fresh stream is divided by 1024 and formatted
	        // to at most two decimals, so 1536 bytes gives "1.5k". A missing file or an IO error
	        // returns null.
	        double fileSize = (double) fis.available() / 1024;
	        fis.close();
	        value = fmt.format(fileSize)+"k";
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return value;
	}
	
	/**
	 *  复制文件，返回耗时(毫秒)
	 * @param fromFile
	 * @param toFile
	 */
	public static final long forTransfer(File fromFile, File toFile)
			throws Exception {
				Date tStartTime = new Date();
		// Copies in slices of at most 20971520 bytes (20 MB). Each pass advances the input
		// position by the count transferTo reports, and the loop ends when the position reaches
		// the size.
		final long SIZE = 20971520L;// 每次最多传输20MB
		FileInputStream in = new FileInputStream(fromFile);
		FileOutputStream out = new FileOutputStream(toFile);

		FileChannel oin = in.getChannel();
		FileChannel oout = out.getChannel();
		while (true) {
			if (oin.position() != oin.size()) {
				if ((oin.size() - oin.position()) < SIZE) {
					long n = oin.transferTo(oin.position(), (oin.size() - oin
							.position()), oout);
					oin.position(oin.position() + n);
				} else {
					long n = oin.transferTo(oin.position(), SIZE, oout);
					oin.position(oin.position() + n);
				}
			} else {
				break;
			}
		}
		oin.close();
		oout.close();
		Date tEndTime = new Date();

		long time = tEndTime.getTime() - tStartTime.getTime();

		return time;
	}
}
