/*
 * Adds nothing to FileProvider; all of its behavior is inherited.
 */
package com.tortatix.mini.kof97;

import android.support.v4.content.FileProvider;

public class LedoFileProvider extends FileProvider {
}
