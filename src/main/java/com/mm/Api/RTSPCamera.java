package com.mm.Api;

/**
 * A camera reached through an RTSP address.
 */
public class RTSPCamera extends Camera {
}
