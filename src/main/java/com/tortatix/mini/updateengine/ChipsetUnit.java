/*
 * Mutable record filled in by callers; restypearray starts empty, never null, so it can be
 * appended to at once.
 */
package com.tortatix.mini.updateengine;

import java.util.ArrayList;

/**
 * 一种芯片(纹理格式)对应的资源目录名和可用的分辨率类型
 */
public class ChipsetUnit {
    public int type;
    public String filename;
    public ArrayList<String> restypearray = new ArrayList<String>();
}
