/*
 * Downloads one media file from a URL to a local path on whatever thread runs it, then reports the
 * outcome through the AsyncMessageManager callbacks for its media type. A missing URL fails with
 * INVALID_URL, and an unusable path or a FileNotFoundException fails with INVALID_FILE. Other
 * errors are retried for up to five attempts before DOWNLOAD_FAILURE is reported with the last
 * exception. Media types other than voice, image and video get no callback at all.
 */
package mobi.normerio.lib.im;

import android.util.Log;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.client.AsyncMessageManager;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.normerio.lib.aws.ProgressTransfer;
import mobi.normerio.lib.net.ControlRxTx;
import mobi.normerio.lib.phone.TimeUtils;
import mobi.normerio.lib.wire.control.ChatMessage;

public class DirectMediaReceiver implements Runnable {
	private static final String TAG = "DirectMediaReceiver";
	private String sourceUrl;
	private String destPath;
	private int mediaType;

	public DirectMediaReceiver(final String sourceUrl, final String destPath, final int mediaType) {
		this.sourceUrl = sourceUrl;
		this.destPath = destPath;
		this.mediaType = mediaType;
	}

	@Override
	public void run() {
		boolean gotMedia = false;

		if( (sourceUrl != null) && (!sourceUrl.isEmpty()) ) {
			int retry = 0;
			Exception failureException = null;
			try {
				// Builds a File only to check the path; a null destPath throws here and is
				// reported as INVALID_FILE.
				new File(destPath);
			} catch (Exception e) {
				notifyFailure(ArcError.INVALID_FILE, e);
				return;
			}

			try {
				// Up to 5 download attempts
				while (retry < 5) {
					gotMedia = false;
					try {
						gotMedia = ProgressTransfer.downloadObject(sourceUrl, destPath);
					} catch (FileNotFoundException e) {
						notifyFailure(ArcError.INVALID_FILE, e);
						return;
					} catch (Exception e) {
						// Kept so the final DOWNLOAD_FAILURE carries the last attempt's error.
						failureException = e;
					}

					if (!gotMedia) {
						int timeout = (retry >= 5) ? 30 : 1;
						TimeUtils.realTimeSleep(timeout * 1000);
						// Each failed attempt sleeps and counts toward the limit; five failures
						// leave the loop with gotMedia false.
						retry++;
						continue;
					}

					// Signals the control channel only after a successful download, once per run.
					ControlRxTx.getInstance().eventFileDownloaded();
					break;
				}

				if (!gotMedia) {
					Log.e(TAG, "Could not download message");
					notifyFailure(ArcError.DOWNLOAD_FAILURE, failureException);
					return; 
				}

				Log.v(TAG, "Finished downloading media..." + "downloaded=" + gotMedia);

			} catch (Exception e) {
				Log.e(TAG, "Could not download message ", e);
				notifyFailure(ArcError.DOWNLOAD_FAILURE, e);
				return;
			}

			notifySuccess();
		} else {
			notifyFailure(ArcError.INVALID_URL, null);
		}
	}

	private void notifyFailure(ArcError err, Exception e) {
		switch (mediaType) {
		// AMR and Speex voice share the audio callbacks.
		case ChatMessage.MediaType.VOICE_AMR:
		case ChatMessage.MediaType.VOICE_SPEEX:
			AsyncMessageManager.INSTANCE.notifyAudioFileDownloadFailure(sourceUrl, destPath, err, e);
			break;

		case ChatMessage.MediaType.IMAGE:
			AsyncMessageManager.INSTANCE.notifyImageFileDownloadFailure(sourceUrl, destPath, err, e);
			break;

		case ChatMessage.MediaType.VIDEO:
			AsyncMessageManager.INSTANCE.notifyVideoFileDownloadFailure(sourceUrl, destPath, err, e);
			break;

		default:
			break;
		}
	}

	private void notifySuccess() {
		switch (mediaType) {
		case ChatMessage.MediaType.VOICE_AMR:
		case ChatMessage.MediaType.VOICE_SPEEX:
			AsyncMessageManager.INSTANCE.notifyAudioFileDownloadSuccess(sourceUrl, destPath);
			break;

		case ChatMessage.MediaType.IMAGE:
			AsyncMessageManager.INSTANCE.notifyImageFileDownloadSuccess(sourceUrl, destPath);
			break;

		case ChatMessage.MediaType.VIDEO:
			AsyncMessageManager.INSTANCE.notifyVideoFileDownloadSuccess(sourceUrl, destPath);
			break;

		default:
			break;
		}
	}


}
