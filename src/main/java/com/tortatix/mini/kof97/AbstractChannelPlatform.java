/*
 * Base for channel adapters that adds only a no-op receipt-sent callback.
 */
package com.tortatix.mini.kof97;

public abstract class AbstractChannelPlatform implements ChannelPlatformInterface {
    public void onReceiptSended(String receipt) {
        // empty
    }
}
