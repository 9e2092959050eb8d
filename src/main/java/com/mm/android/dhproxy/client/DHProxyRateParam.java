package com.mm.android.dhproxy.client;

/**
 * Bandwidth figures of the P2P proxy; DHProxyClient.queryRate hands it to the native proxy to
 * fill.
 */
public class DHProxyRateParam {
}
