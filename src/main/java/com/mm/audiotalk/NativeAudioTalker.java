/*
 * Declares the JNI entry points of the XTalkComponent library, which is loaded once when the class
 * is first initialized. createAudioTalker returns the handle that every other method here takes as
 * its talk handle argument.
 */
package com.mm.audiotalk;

public class NativeAudioTalker
{
    static {
        // Runs before any native method here can be called; if the library cannot be loaded, class
        // initialization fails with an error.
        System.loadLibrary ("XTalkComponent");
    }

    /**
     * 创建对讲实例
     * @param targetInfo 对讲对象信息（相机、客户端等）
     * @return 实例句柄
     */
    public static native long createAudioTalker(String targetInfo);

    /**
     * 销毁对讲实例
     */
    public static native void destroyAudioTalker(long talkHandle);

    /**
     * 对讲设备播放声音
     */
    public static native int playSound(long talkHandle);

    /**
     * 对讲设备停止播放声音
     */
    public static native int stopSound(long talkHandle);

    /**
     * 开始录制音频，用于监听
     */
    public static native int startSampleAudio(long talkHandle);

    /**
     * 停止录制音频，用于监听
     */
    public static native int stopSampleAudio(long talkHandle);

    /**
     * 控制对端Device进行对讲录音 IPC版
     * 对讲设备录音
     */
    public static native int requestOtherSideToStartRecord(long talkHandle);

    /**
     * Counterpart of requestOtherSideToStartRecord, taking the same handle.
     */
    public static native int requestOtherSideToStopRecord(long talkHandle);

    /**
     * 对讲接口 IPC版（取回音频）
     */
    public static native int startTalk(long talkHandle);

    /**
     * 监听所有消息
     */
    public static native int setListener(long talkHandle ,Object listener);

    public static native int stopTalk(long talkHandle);

    /**
     * Unlike the other methods, this one takes the handle as its second argument.
     */
    public static native void setSEnhanceMode(int enhanceMode, long talkHandle);

    /**
     *  直接传输语音数据，外部调用导入数据
     */
    public static native void startTransferAudio(long talkHandle);

    public static native void stopTransferAudio(long talkHandle);

    public static native void testAudioTalker(int n);

}
