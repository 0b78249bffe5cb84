/*
 * Builds absolute paths in the app's files directory. Each name combines the current time with a
 * process-wide counter, so two calls in the same millisecond still get different names.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.client.VoiceManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names for the local files of incoming attachments: unique paths in the app's files directory.
 */
public class ChatUtils {
	/**
	 * Atomic, so concurrent callers never get the same count.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	public static String getNextGenericFileName() {
		String name = "attachment_" + System.currentTimeMillis() + "_" + counter.incrementAndGet();
		return new File(VoiceManager.INSTANCE.appLevelContext.getFilesDir(), name).getAbsolutePath();
	}

	public static String getNextFileNameWithExt(String ext) {
		// Example: ext "jpg" appends ".jpg" to the generic attachment name.
		return getNextGenericFileName() + "." + ext;
	}
}
