package mobi.normerio.lib.im;

import com.zenviro.arcvoice.utils.MetricsManager;

import mobi.normerio.lib.net.SuperChatMessage;

public enum MediaTypes 
{
	INSTANCE;
	
	/**
	 * Only image (20) and video (30) carry a size.
	 */
	public static boolean hasSize(int mediaType)
	{
		return (mediaType == 20 || mediaType == 30);
	}

	public static boolean isAvatarChange(int specialFlag)
	{
		return (specialFlag == 2);
	}

	public static boolean isImage(int mediaType)
	{
		return (mediaType == 20);
	}

	public static boolean isLocation(int mediaType)
	{
		return (mediaType == 40);
	}

	public static boolean isPage(int specialFlag)
	{
		return (specialFlag == 1);
	}

	public static boolean isPlainMessage(int mediaType)
	{
		return (mediaType == -1)
				|| (mediaType == 0);
	}

	/**
	 * Text types (-1, 0) and location (40) count as small uploads.
	 */
	public static boolean isSmallUpload(int mediaType)
	{
		return (mediaType == -1)
				|| (mediaType == 0)
				|| (mediaType == 40);
	}

	public static boolean isSupportedMediaType(int mediaType)
	{
		return (mediaType == -1)
				|| (mediaType == 0)
				|| (mediaType == 10)
				|| (mediaType == 11)
				|| (mediaType == 20)
				|| (mediaType == 30)
				|| (mediaType == 40);
	}

	/**
	 * Same as isSupportedMediaType but without the text types -1 and 0.
	 */
	public static boolean isSupportedRichMediaType(int mediaType)
	{
		return ((mediaType == 10)
				|| (mediaType == 11)
				|| (mediaType == 20)
				|| (mediaType == 30) || (mediaType == 40));
	}

	public static boolean isText(int mediaType)
	{
		return (mediaType == 0);
	}

	public static boolean isTextType(int mediaType)
	{
		return (mediaType == -1 || mediaType == 0);
	}

	public static boolean isVideo(int mediaType)
	{
		return (mediaType == 30);
	}

	public static boolean isVoice(int mediaType)
	{
		return (mediaType == 10 || mediaType == 11);
	}

	public static boolean needsBorder(int mediaType)
	{
		return (mediaType == 40 ||
				mediaType == 10 ||
				mediaType == 11);
	}

	/**
	 * A page (special flag 1) is never treated as text, whatever its media type.
	 */
	public static boolean isTextType(SuperChatMessage msg)
	{
		if (msg.getSpecialFlag() == 1)
			return false;
		return isTextType(msg.getMediaType());
	}

	public static boolean needsBorder(SuperChatMessage msg)
	{
		return needsBorder(msg.getMediaType());
	}

	public static boolean isSmallUpload(SuperChatMessage msg)
	{
		return isSmallUpload(msg.getMediaType());
	}

	public static boolean isPlainMessage(SuperChatMessage msg)
	{
		return isPlainMessage(msg.getMediaType());
	}

	/**
	 * Goes through isTextType, so legacy type -1 also counts here, unlike isText(int), which
	 * accepts only 0.
	 */
	public static boolean isText(SuperChatMessage msg)
	{
		return isTextType(msg.getMediaType());
	}

	public static boolean isPage(SuperChatMessage msg)
	{

		return isPage(msg.getSpecialFlag());
	}

	public static boolean isVoice(SuperChatMessage msg)
	{

		return isVoice(msg.getMediaType());
	}


	public static boolean isImage(SuperChatMessage msg)
	{
		return isImage(msg.getMediaType());
	}
	
	public static boolean isVideo(SuperChatMessage msg)
	{
		return isVideo(msg.getMediaType());
	}
	
	public static boolean isImageOrVideo(SuperChatMessage msg)
	{
		return isImageOrVideo(msg.getMediaType());
	}
	
	public static boolean isImageOrVideo(int mediaType)
	{
		return isImage(mediaType) || isVideo(mediaType);
	}
		

	public static boolean isLocation(SuperChatMessage msg)
	{

		return isLocation(msg.getMediaType());
	}

	public static boolean isAvatarChange(SuperChatMessage msg)
	{

		return isAvatarChange(msg.getSpecialFlag());
	}

	public static boolean hasSize(SuperChatMessage msg)
	{

		return hasSize(msg.getMediaType());
	}

	public static boolean isSupportedRichMediaType(SuperChatMessage msg)
	{

		return isSupportedRichMediaType(msg.getMediaType());
	}

	public static boolean isSupportedMediaType(SuperChatMessage msg)
	{

		return isSupportedMediaType(msg.getMediaType());
	}

	/**
	 * A page is reported as "Page" before its media type is looked at. Types -1 and 10 and any
	 * unlisted type send no received metric.
	 */
	public static void sendChatReceivedMetric(SuperChatMessage msg, int size, String conversationId)
	{
		boolean isGroup = msg.isChatroomChatMessage();
		if (isPage(msg))
		{
			MetricsManager.INSTANCE.chatMsgReceived("Page", isGroup, size, conversationId);
		}
		else
		{
			switch (msg.getMediaType()) {
				case 0:
					MetricsManager.INSTANCE.chatMsgReceived("Text", isGroup, size, conversationId);
					break;
				case 40:
					MetricsManager.INSTANCE.chatMsgReceived("Location", isGroup, size, conversationId);
					break;
				case 30:
					MetricsManager.INSTANCE.chatMsgReceived("Video", isGroup, size, conversationId);
					break;
				case 20:
					MetricsManager.INSTANCE.chatMsgReceived("Image", isGroup, size, conversationId);
					break;
				case 11:
					MetricsManager.INSTANCE.chatMsgReceived("Audio", isGroup, size, conversationId);
					break;
			}
		}
	}

	/**
	 * Unlike the received metric, type 10 is reported here as "Audio" together with 11. Types -1
	 * and unlisted types send nothing.
	 */
	public static void sendChatSentMetric(SuperChatMessage msg)
	{
		boolean isGroup = msg.isChatroomChatMessage();
		if (isPage(msg))
			MetricsManager.INSTANCE.chatMsgSent("Page", isGroup);
		else
			switch (msg.getMediaType()) {
				case 0:
					MetricsManager.INSTANCE.chatMsgSent("Text", isGroup);
					break;
				case 40:
					MetricsManager.INSTANCE.chatMsgSent("Location", isGroup);
					break;
				case 30:
					MetricsManager.INSTANCE.chatMsgSent("Video", isGroup);
					break;
				case 20:
					MetricsManager.INSTANCE.chatMsgSent("Image", isGroup);
					break;
				case 10:
				case 11:
					MetricsManager.INSTANCE.chatMsgSent("Audio", isGroup);
					break;
			}
	}

	/**
	 * Returns an empty string for any type not listed.
	 */
	public static String getTypeString(int mediaType)
	{
		String type = "";
		switch (mediaType) {
			case -1:
				type = "Legacy";
				break;
			case 0:
				type = "Text";
				break;
			case 40:
				type = "Location";
				break;
			case 30:
				type = "Video";
				break;
			case 20:
				type = "Image";
				break;
			case 10:
			case 11:
				type = "Voice";
				break;
		}
		return type;
	}
}
