/*
 * Reads and writes a java.util.Properties file at a given path, reporting any failure as a null or
 * false result after printing the stack trace instead of throwing.
 */
package com.tortatix.mini.updateengine;

import android.content.Context;

import com.tortatix.mini.kof97.SystemUIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Utils
{

    public static Context currentActivity;

    /**
     * Returns the loaded properties, or null if opening or parsing fails, for example when the
     * file is missing; the finally block closes the stream even when it was never opened and is
     * still null.
     */
    public static Properties loadConfig(String s)
    {
        Properties properties = new Properties();
        FileInputStream stream = null;
		try
		{
			stream = new FileInputStream(s);
			properties.load(stream);
			return properties;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		finally
		{
			SystemUIUtil.closeQuietly(stream);
		}
    }

    /**
     * Creates the file first if it does not exist, then overwrites it with the properties; returns
     * true only when store() finished without an exception.
     */
    public static boolean saveConfig(final String path, final Properties properties)
    {
        FileOutputStream outputstream = null;
        boolean flag = false;
        try {
			final File file = new File(path);
			if (!file.exists())
			{
			    file.createNewFile();
			}
			outputstream = new FileOutputStream(file);
			properties.store(outputstream, "");
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        finally{
			SystemUIUtil.closeQuietly(outputstream);
		}
        return flag;
    }
}
