/*
 * Base for runnables that upload the files of one pending message. upload takes a slot from
 * UrlManager, PUTs the file with ProgressTransfer, and reports each step to the shared descriptor.
 */
package mobi.normerio.lib.im;

import android.util.Log;

import mobi.normerio.lib.aws.ProgressTransfer;
import mobi.normerio.lib.wire.control.StorageRespS;

/**
 * Uploads the files of one pending message to storage slots from UrlManager.
 */
public abstract class MediaSender implements Runnable {
	private static final String TAG = "MediaSender";

	private final PendingChatMsgDescriptor descriptor;

	public MediaSender(PendingChatMsgDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Uploads the file to a storage slot and returns the slot, or null on any failure. waitForSlot
	 * is unused here.
	 */
	protected StorageRespS.UrlPair upload(String filePath, boolean waitForSlot) {
		descriptor.isRunning();
		// This call can block for up to 10 s while getStorage waits for the server.
		StorageRespS.UrlPair pair = UrlManager.INSTANCE.getStorage();
		if (pair == null) {
			descriptor.failedGettingUrl();
			return null;
		}
		// Counted as soon as a slot is held, before the transfer's result is known.
		descriptor.incrementUploadCount();
		try {
			if (ProgressTransfer.uploadObject(pair.putUrl, filePath))
				return pair;
		} catch (Exception e) {
			Log.w(TAG, "upload of " + filePath + " failed: " + e);
		}
		descriptor.failedUploading();
		return null;
	}
}
