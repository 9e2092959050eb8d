/*
 * Static helpers that load strings and bitmaps, read layout attributes by name and find resource
 * ids. A bitmap asked for by name goes through ImagePool when bUseImagePool is set. Otherwise it
 * is read first as a file under a directory beside the app's files directory with "assets/"
 * appended, and then from the APK assets. That directory is worked out once and cached in a static
 * field that every caller shares. Resource ids come either from Resources.getIdentifier or by
 * reflection over the nested classes of a package's R class.
 */
package com.mm.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CommonUtils {
	 
	/**
	 * Null until getAssetFilePath first finds a files directory; after that it is reused for the
	 * life of the process.
	 */
	static String strAsserPath = null;
	/**
	 * False by default; it is read on every loadBitmap(Context, String) call.
	 */
	static boolean bUseImagePool;
	/**
	 * 取得资源路径
	 * 取files目录的父目录，并在其后追加"assets/"，结果会被缓存。
	 * 
	 * @param context 参考上下文
	 * @return 资源路径，以"/"结尾
	 */
	protected static String getAssetFilePath(Context context) {
		// 直接返回已缓存的strAsserPath。
		if(strAsserPath != null) {
			return strAsserPath;
		}
		
		File filesDir = context.getFilesDir();
		// When getFilesDir returns null, nothing is cached and null is returned, so the next call
		// tries again.
		if(filesDir != null) {
			strAsserPath = filesDir.getAbsolutePath();
			// 宿主目录以上的path
			strAsserPath = strAsserPath.substring(0, strAsserPath.lastIndexOf("/") +1);
			strAsserPath += "assets/";
		}
		
		return strAsserPath;
	}
	
	/**
	 * Linear scan that returns the index of the first attribute with the exact name, or -1 when
	 * none matches.
	 */
	private static int getAttrPosByName(AttributeSet attrs, String strAttrName) {
		for(int i = 0; i < attrs.getAttributeCount(); ++i) {
			if(strAttrName.equals(attrs.getAttributeName(i))) {
				return i;
			}
		}
		return -1;
	}
	
	private static Bitmap loadBitmapInPathFile(String filePath, String strFileName) {
		return BitmapFactory.decodeFile(filePath + strFileName);
	}
	
	private static Bitmap LoadBitmapInAssetsFile(Context context, String assetsFilePath) {
		InputStream open;
		Bitmap bitmap = null;
		try {
			open = context.getAssets().open(assetsFilePath);
			if(open == null) {
				return null;
			}
			
			// decodeStream returns null for data it cannot decode; a missing asset makes open
			// throw IOException, which is printed, and null is returned.
			bitmap = BitmapFactory.decodeStream(open);
			open.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	protected static Bitmap tryLoadBitmap(Context context, String assetsFilePath) {
		// 先从文件路径加载，失败再从assets加载
		Bitmap bitmap = loadBitmapInPathFile(getAssetFilePath(context), assetsFilePath);
		if(bitmap == null) {
			bitmap = LoadBitmapInAssetsFile(context, assetsFilePath);
		} 
		return bitmap;
	}
	
	/**
	 * 装载字符串
	 * @param context	[in]	参照上下文
	 * @param stringId	[in]	字符串ID
	 * @return				字符串
	 */
	public static String loadString(Context context, int stringId)
	{	
		if(context.getResources()==null)
		{
			return null;
		}
		
		// Id 0 stands for no string and gives "" without a lookup.
		if(stringId == 0)
		{
			return "";
		}
		else
		{
			return context.getResources().getString(stringId); 
		}
	}

	/**
	 * 装载位图
	 * @param context	[in]	参照上下文
	 * @param bitmapId	[in]	位图ID
	 * @return 位图
	 */
	public static Bitmap loadBitmap(Context context, int bitmapId)
	{
		if(context == null || context.getResources() == null)
		{
			return null;
		}
		
		if(bitmapId == 0)
		{
			return null;
		}
		else
		{
			// The drawable must be a BitmapDrawable, or the cast throws.
			BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(bitmapId);
			if(bd==null)
			{
				return null;
			}	
			
			return bd.getBitmap();
		}
	}
	
	/**
	 * 装载位图
	 * @param context	[in]	参照上下文
	 * @param bitmapName	[in]	位图文件名
	 * @return 位图
	 */
	public static Bitmap loadBitmap(Context context, String bitmapName)
	{	
		if(bitmapName == null)
		{
			return null;
		}
	
		if (bUseImagePool) {
			return ImagePool.getInstance().loadBitmap(context, bitmapName);
		}
		else {
			return tryLoadBitmap(context, bitmapName);
		}
	}
	
	public static int getResourceID(String idname, Context context) {
		if (idname == null || context == null)
		{
			return 0;
		}
		
		// With a null defType, idname must carry the type as well, such as "drawable/icon";
		// getIdentifier returns 0 when nothing matches.
		int id = context.getResources().getIdentifier(idname.toString(), null, context.getPackageName());
		if (id == 0)
		{
			id = 0;
		}
		
		return id;
	}
	public static String getAttrValue(AttributeSet attrs, String strAttrName)
	{
		int	nAttrPos = getAttrPosByName(attrs, strAttrName);
		if (nAttrPos == -1)
		{
			return null;
		}
		
		return attrs.getAttributeValue(nAttrPos);
	}
	
	/**
	 * 判断属性值是否包括".png"
	 * @param strimgfilename [in] 文件名
	 * @return				修正过后的文件名
	 */
	public static String checkAtrriValueByPNG(String strimgfilename)
	{
		String strOut = null;
		
		if (strimgfilename == null)
		{
			return null;
		}
		
		// The test ignores case and looks anywhere in the name: "icon" becomes "icon.png", while
		// "Icon.PNG" and "a.png.bak" stay as they are.
		if (strimgfilename.toLowerCase(Locale.US).indexOf(".png") == -1)
		{// 不包括
			strOut = strimgfilename + ".png";
		}
		else
		{
			strOut = strimgfilename;
		}

		return strOut;
	}
	
	public static int[] getResourseIdArrayByName(String packageName,String className,String idArrayName){
		 Class r;
		 int[] resource=null;
		try {
			 r = Class.forName(packageName+".R");	 
			 Class[] classes = r.getClasses();
			 Class desireClass = null;
			 
			 for(int i=0;i< classes.length; i++){
					 // Nested R class names have the form "pkg.R$drawable", so the part after "$"
					 // is compared with className.
					 if(classes[i].getName().split("\\$")[1].equals(className)){
							desireClass=classes[i];			 			
							break;
						}
					}
			 
			 if(desireClass!=null){
			 		// The field is static, so the object passed to get is ignored; the result
			 		// stays null when the class or field is not found.
			 		resource=(int[])desireClass.getField(idArrayName).get(desireClass);
		 	 }
			}catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchFieldException e)
			{
				e.printStackTrace();
			}
         return resource;
	 }
	
	public static int getResourseIdByName(String packageName,String className, String idname)
	{
		 Class r;
		 int id=0;
		try
		{
			 r = Class.forName(packageName+".R");
			 Class[] classes = r.getClasses();
			 Class desireClass = null;
			 
			 for(int i=0;i< classes.length; i++)
			 {
				 if(classes[i].getName().split("\\$")[1].equals(className))
				 {
					desireClass=classes[i];			 			
					break;
				 }
			 }
			 
		 	 if(desireClass!=null)
		 	 {
		 		// Any of the caught failures leaves id at 0.
		 		id=desireClass.getField(idname).getInt(desireClass);
		 	 }
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		
		return id;
	 }
	
	 public static int dp2Px(Context context, float value) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Example: density 1.5 and value 10 give 15.5, cast to 15; adding 0.5 rounds positive
	        // values to the nearest pixel.
	        return (int) (value * scale + 0.5f);
	 }
}
