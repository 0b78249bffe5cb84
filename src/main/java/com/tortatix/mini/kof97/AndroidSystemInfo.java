/*
 * One static query for free space; getUsableSpace counts only bytes this process may write, and
 * gives 0 when the path names no partition.
 */
package com.tortatix.mini.kof97;

import com.tortatix.mini.updateengine.UpdateEngineActivity;

import java.io.File;

public class AndroidSystemInfo {

	/**
	 * Free bytes on the storage that holds the game data (UpdateEngineActivity.getFileOutDir()).
	 */
	public static long getAvailabeSpace() {
		return new File(UpdateEngineActivity.getFileOutDir()).getUsableSpace();
	}
}
