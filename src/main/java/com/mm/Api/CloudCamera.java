package com.mm.Api;

/**
 * A camera reached through the cloud service.
 */
public class CloudCamera extends Camera {
}
