/*
 * Downloads a chat message's full media attachment on a background thread and reports the outcome.
 * downloadFullMedia must run first. It sets the source URL and destination path that run reads,
 * and it raises the message's downloadingAttachment flag. run retries the transfer, then passes
 * the file on through reportSuccess or clears the flag through reportFailure.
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
import mobi.normerio.lib.system.BackgroundRunner;
import mobi.normerio.lib.wire.control.ChatMessage;

public class MediaReceiver implements Runnable
{

	
	private final static String	TAG = "MediaReceiver";
	
	private final MediaMessage msg;
	private String sourceUrl;
	private String destPath;
	private final String RECEIVER;
	
	
	public MediaReceiver(MediaMessage msgIn) 
	{
		super();
		msg=msgIn;
		
		// Log prefix fixed at construction so every line from one download can be matched; for
		// example, message id 42 gives "MediaReceiver 42: ".
		RECEIVER = "MediaReceiver "+this.msg.superChatMessage.getMsgId()+": ";
	}
	
	
	public void downloadFullMedia()
	{
		sourceUrl = msg.superChatMessage.getUrl();
		if (msg.attachMentPath == null)
		{
			// The generated name is stored on the message itself, so a later call reuses the same
			// file rather than picking a new one.
			msg.attachMentPath = ChatManager.getAttachmentFileName(msg.superChatMessage.getAttachmentExt());
		}
		destPath = msg.attachMentPath;  // full size media downloads go into attachment
		msg.downloadingAttachment=true;
		BackgroundRunner.run(this);
	}
	
	
	
	public void run()
	{
		Log.v(TAG, RECEIVER+"In the thread to receive media message of type "
				+ msg.superChatMessage.getMediaType());
		
		File destFile = null; 
		try {
			destFile = new File(destPath);
		}
		catch (Exception e)
		{
			reportFailure(ArcError.INVALID_FILE, e);
		}
		
		try 
		{
			boolean downloaded=false;
			Exception lastException=null;
			Log.v(TAG, RECEIVER+"Downloading media at..."+sourceUrl);
			Log.v(TAG, RECEIVER+"Destination Path is "+destPath);
			// Up to ten attempts. A FileNotFoundException ends the download at once without
			// retrying, while any other exception is kept in lastException and the loop tries
			// again.
			for (int i=0; i < 10; i++)
			{
				try
				{
					downloaded = ProgressTransfer.downloadObject(sourceUrl, destPath);
				}
				catch (FileNotFoundException nfx)
				{
					reportFailure(ArcError.INVALID_FILE, nfx);
					return;
				}
				catch (Exception x) 
				{
					downloaded=false;
					lastException=x;
				}
				
				
				if (downloaded) {
					Log.d(TAG, RECEIVER+"Download succeeded on attempt #"+i);
					File downloadedFile = new File(destPath);
					
					ControlRxTx.getInstance().eventFileDownloaded();
					break;
				}
				
				// Back off on requesting a second download attempt
				int delay = 1*(i<5?1:30);
				Log.d(TAG, RECEIVER+"Download failed on attempt #"+i+". Retrying in "+delay+" second");
				
				TimeUtils.realTimeSleep(delay * 1000);
			}
			
			if (!downloaded) {
				Log.e(TAG, RECEIVER+"Could not download message");
				reportFailure(ArcError.DOWNLOAD_FAILURE, lastException);
				return;
			}
			Log.v(TAG, RECEIVER+"Finished downloading media...downloaded="+downloaded);

			
		}
		catch (Exception x) 
		{
			Log.e(TAG, RECEIVER+"Could not download message ", x);
			reportFailure(ArcError.DOWNLOAD_FAILURE, x);
			return;
		}
		
		
		// Success is reported while downloadingAttachment is still true, so the handler runs
		// before the flag drops.
		reportSuccess(destPath);

		// Cleared here on the success path; every failure path returns before this line, and
		// reportFailure clears it there.
		msg.downloadingAttachment=false;
		Log.v(TAG, RECEIVER+"done");
	}

	// Only voice messages (media type 11) are handed on to the message manager
	private void reportSuccess(String path)
	{
		if (msg.getMediaType() == ChatMessage.MediaType.VOICE_SPEEX)
		{
			AsyncMessageManager.INSTANCE.notifyReceivedVoiceMessage(msg, path);
		}
	}
	
	
	private void reportFailure(ArcError error, Exception lastException) 
	{
		msg.downloadingAttachment=false;
	}

}
