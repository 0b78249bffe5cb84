/*
 * Uploads one recorded audio file on the thread that runs it and reports the resulting URL or an
 * error through AsyncMessageManager's audio upload callbacks. The file's duration is checked
 * against AudioRecorder.MAX_REC_TIME before the inherited upload is tried.
 */
package mobi.normerio.lib.im;

import android.util.Log;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.client.AsyncMessageManager;

import java.io.File;

import mobi.normerio.lib.wire.control.StorageRespS;

public class DirectMediaSender extends MediaSender {

	private String filePath;
	private static final String TAG = "DirectMediaSender";

	public DirectMediaSender(String filePath) {
		// No pending chat message is tied to this upload, so the descriptor wraps null.
		super(new PendingChatMsgDescriptor(null));
		this.filePath = filePath;
	}

	@Override
	public void run() {

		if (filePath == null) {
			AsyncMessageManager.INSTANCE.notifyAudioFileUploadFailure(null, ArcError.INVALID_FILE);
			return;
		}

		try {
			File sourceFile = new File(filePath);
			int mediaLengthSeconds = AudioRecorder.getFileDurationSeconds(sourceFile);
			// Durations round down to whole seconds, so 30.9 s passes while 31 s fails as too
			// large.
			if (mediaLengthSeconds > AudioRecorder.MAX_REC_TIME) {
				Log.e(TAG,
						"media length seconds: " + mediaLengthSeconds);
				AsyncMessageManager.INSTANCE.notifyAudioFileUploadFailure(filePath, ArcError.AUDIO_MESSAGE_TOO_LARGE);
				return;
			}
		} catch (Exception e1) {
			AsyncMessageManager.INSTANCE.notifyAudioFileUploadFailure(filePath, ArcError.INVALID_FILE);
			return;
		}

		StorageRespS.UrlPair pair = upload(filePath, true);

		// A missing pair and a pair without a URL both end in UPLOAD_FAILURE.
		if (pair == null) {
			Log.v(TAG, "Could not upload file !!!");
			AsyncMessageManager.INSTANCE.notifyAudioFileUploadFailure(filePath, ArcError.UPLOAD_FAILURE);
		} else {
			String fileUrl = pair.getUrl;
			Log.v(TAG, "File URL is " + fileUrl);
			Log.v(TAG, "Sending file and preview to Peer...");

			if (fileUrl == null) {
				AsyncMessageManager.INSTANCE.notifyAudioFileUploadFailure(filePath, ArcError.UPLOAD_FAILURE);
			} else {
				AsyncMessageManager.INSTANCE.notifyAudioFileUploadSuccess(fileUrl, filePath);
			}

		}
	}
}
