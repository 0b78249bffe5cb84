/*
 * Tracks one outgoing media message while its attachment is uploaded. The failure callbacks mark
 * it stopped, and sendToPeer fills in the uploaded URLs and sizes, marks it finished and sends it
 * through ChatManager. needToRetry combines the flags so a caller can find messages that stopped
 * without finishing.
 */
package mobi.normerio.lib.im;

import android.util.Log;

public class PendingChatMsgDescriptor
{
	private static final String	TAG	= "PendingChatMsgDescriptor";

	private MediaMessage		msg_;
	private boolean				isStillRunning		= true;
	private boolean				didFailUpload		= false;
	private boolean				didFinishSuccessfully	= false;
	private int					uploadCount			= 0;

	public PendingChatMsgDescriptor(MediaMessage msg_)
	{
		super();
		this.msg_ = msg_;

	}

	void sendToPeer(String url, String previewUrl, String browserUrl, String browserPrevUrl, long previewSize,
			long attachmentSize)
	{
		msg_.superChatMessage.setUrl(url);
		msg_.superChatMessage.setPreviewUrl(previewUrl);
		msg_.superChatMessage.setBrowserUrl(browserUrl);
		msg_.superChatMessage.setBrowserPreviewUrl(browserPrevUrl);

		// The narrowing casts keep only the low 32 bits, so a size above 2,147,483,647 arrives
		// wrapped; for example, 3,000,000,000 becomes -1,294,967,296.
		msg_.superChatMessage.setAttachmentSize((int) attachmentSize);
		msg_.superChatMessage.setPreviewSize((int) previewSize);

		// Set before sending, so needToRetry already returns false if sendMessage throws.
		didFinishSuccessfully = true;
		ChatManager.INSTANCE.sendMessage(msg_.superChatMessage);

		Log.d(
				TAG,
				String.format("Sent '%s' of type %d at %s uploaded at %s", msg_.superChatMessage.getMessage(),
						msg_.superChatMessage.getMediaType(), msg_.attachMentPath, url));
	}

	String getPath()
	{
		if (msg_ != null)
			return msg_.attachMentPath;
		else
			return null;
	}

	String getPreviewPath()
	{
		if (msg_ != null)
			return msg_.previewPath;
		else
			return null;
	}

	int getMsgId()
	{
		if (msg_ != null)
			return msg_.superChatMessage.getMsgId();
		else
			return 0;
	}

	public String getMessage()
	{
		if (msg_ != null)
			return msg_.superChatMessage.getMessage();
		else
			return null;
	}

	public MediaMessage getMediaMessage()
	{
		return msg_;
	}

	public boolean needToRetry()
	{
		return !isStillRunning && !didFinishSuccessfully;
	}

	public boolean didFailUpload()
	{
		return didFailUpload;
	}

	/**
	 * Clears the stopped state so needToRetry returns false again, but leaves didFailUpload set by
	 * an earlier failedUploading.
	 */
	public void isRunning()
	{
		isStillRunning = true;
	}

	public void failedGettingUrl()
	{
		isStillRunning = false;
	}

	public void failedUploading()
	{
		isStillRunning = false;
		didFailUpload = true;
	}

	public void incrementUploadCount()
	{
		uploadCount++;
	}

}
