/*
 * Converts stream-type codes between a playback numbering and a real-play numbering using fixed
 * switches, where each method has one special input and sends every other value, unknown ones
 * included, to a default.
 */
package com.mm.logic.utility;

/**
 * 流类型的相关计算
 */
public class StreamTypeUtils {

     /**
      * For example, 1 gives 2, while 0 or 7 give 1.
      */
     public static int getPlaybackType(int streamType){
    	 switch(streamType){
    	 case 1:
    		 return 2;
    	 default:
    		 return 1;
    	 }
     }
     public static int getPlayBackTypeByRealPlayType(int streamType){
    	 switch(streamType){
    	 case 3:
    		 return 2;
    	 default:
    		 return 1;
    	 }
     }
     /**
      * 获取相对的另一种码流
      * @param streamType
      * @return
      */
     public static int getAnotherPlaybackType(int streamType){
    	 // Swaps playback types 1 and 2, and any value other than 2 becomes 2.
    	 switch(streamType){
    	 case 2:
    		 return 1;
    	 default:
    		 return 2;
    	 }
     }
     /**
      * Playback type 2 pairs with real-play type 3, the reverse of getPlayBackTypeByRealPlayType.
      */
     public static int getRealPlayTypeByPlayBackType(int streamType){
    	 switch(streamType){
    	 case 2:
    		 return 3;
    	 default:
    		 return 2;
    	 }
     }
     public static int getRealPlayType(int streamType){
    	 switch(streamType){
    	 case 1:
    		 return 3;
    	 default:
    		 return 2;
    	 }
     }
}
