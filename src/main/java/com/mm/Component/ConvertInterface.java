/*
 * Loads the native ConvertInterface library when the class initializes and declares two native
 * methods that return int. The constants name error codes from 0 to 13, with 0 meaning no error.
 */
package com.mm.Component;

public class ConvertInterface {
	 static{
		 // Loading in a static block means a missing library fails class initialization before any
		 // native method can be reached.
		 System.loadLibrary("ConvertInterface");
	 }
	 public final static int errorNoError = 0;
	 public final static int errorInvalidHandle = 1;
	 public final static int errorNoSupport = 2;
	 public final static int errorThread = 3;
	 public final static int errorParam = 4;
	 public final static int errorFileOpen = 5;
	 public final static int errorFileRead = 6;
	 public final static int errorFileWrite = 7;
	 public final static int errorFormat = 8;
	 public final static int errorBufferOverFlow = 9;	 
	 public final static int errorSysOutOfMem = 10;	 
	 public final static int errorNoIDRFrame = 11;	 
	 public final static int errorNoOutPut = 12;
	 public final static int errorOrder = 13;
	 
	 
	 public native int ConvertDavToMp4(Object obj,String inputPath, String OutputPath,String description);
	 public native int ConvertPause(); 
}
