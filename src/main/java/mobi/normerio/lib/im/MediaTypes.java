/*
 * Classifies chat messages by their integer media type and special flag, and turns those types
 * into metric and display labels. Each test has an int form that holds the comparison and a
 * SuperChatMessage form that reads the message's media type or special flag and delegates to it.
 * All members are static, so the single enum constant carries no state.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.utils.MetricsManager;

import mobi.normerio.lib.net.SuperChatMessage;
import mobi.normerio.lib.wire.control.ChatMessage;

public enum MediaTypes 
{
	INSTANCE;
	
	/**
	 * True for images and videos only, the same set that isImageOrVideo accepts.
	 */
	public static boolean hasSize(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.IMAGE || mediaType == ChatMessage.MediaType.VIDEO);
	}

	public static boolean isAvatarChange(int specialFlag)
	{
		return (specialFlag == ChatMessage.SPECIAL_FLAG_AVATAR);
	}

	public static boolean isImage(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.IMAGE);
	}

	public static boolean isLocation(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.LOCATION);
	}

	public static boolean isPage(int specialFlag)
	{
		return (specialFlag == ChatMessage.SPECIAL_FLAG_PAGE);
	}

	public static boolean isPlainMessage(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.LEGACY)
				|| (mediaType == ChatMessage.MediaType.TEXT);
	}

	/**
	 * Text, legacy and location messages count as small uploads. Every other type returns false,
	 * including voice, image and video.
	 */
	public static boolean isSmallUpload(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.LEGACY)
				|| (mediaType == ChatMessage.MediaType.TEXT)
				|| (mediaType == ChatMessage.MediaType.LOCATION);
	}

	public static boolean isSupportedMediaType(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.LEGACY)
				|| (mediaType == ChatMessage.MediaType.TEXT)
				|| (mediaType == ChatMessage.MediaType.VOICE_AMR)
				|| (mediaType == ChatMessage.MediaType.VOICE_SPEEX)
				|| (mediaType == ChatMessage.MediaType.IMAGE)
				|| (mediaType == ChatMessage.MediaType.VIDEO)
				|| (mediaType == ChatMessage.MediaType.LOCATION);
	}

	/**
	 * The same list as isSupportedMediaType minus LEGACY and TEXT, so a plain text message is
	 * supported but not rich.
	 */
	public static boolean isSupportedRichMediaType(int mediaType)
	{
		return ((mediaType == ChatMessage.MediaType.VOICE_AMR)
				|| (mediaType == ChatMessage.MediaType.VOICE_SPEEX)
				|| (mediaType == ChatMessage.MediaType.IMAGE)
				|| (mediaType == ChatMessage.MediaType.VIDEO) || (mediaType == ChatMessage.MediaType.LOCATION));
	}

	public static boolean isText(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.TEXT);
	}

	public static boolean isTextType(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.LEGACY || mediaType == ChatMessage.MediaType.TEXT);
	}

	public static boolean isVideo(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.VIDEO);
	}

	public static boolean isVoice(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.VOICE_AMR || mediaType == ChatMessage.MediaType.VOICE_SPEEX);
	}

	/**
	 * Location and both voice types are bordered, while images and videos are not.
	 */
	public static boolean needsBorder(int mediaType)
	{
		return (mediaType == ChatMessage.MediaType.LOCATION ||
				mediaType == ChatMessage.MediaType.VOICE_AMR ||
				mediaType == ChatMessage.MediaType.VOICE_SPEEX);
	}

	/**
	 * A message flagged as a page returns false even when its media type is TEXT or LEGACY; the
	 * int overload cannot see the flag.
	 */
	public static boolean isTextType(SuperChatMessage msg)
	{
		if (msg.getSpecialFlag() == ChatMessage.SPECIAL_FLAG_PAGE)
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

	/**
	 * Unlike isTextType, this does not check the page flag, so a TEXT page still counts as a plain
	 * message.
	 */
	public static boolean isPlainMessage(SuperChatMessage msg)
	{
		return isPlainMessage(msg.getMediaType());
	}

	/**
	 * Delegates to isTextType rather than isText, so a LEGACY message returns true here while
	 * isText(int) returns false for it. The page flag is not checked.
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
	 * The page flag is tested before the media type, so a page is counted as "Page" whatever type
	 * it carries. Only TEXT, LOCATION, VIDEO, IMAGE and VOICE_SPEEX are recorded; LEGACY,
	 * VOICE_AMR and any other type send no metric.
	 */
	public static void sendChatReceivedMetric(SuperChatMessage msg, int size, String conversationId)
	{
		// isGroup comes from whether the message belongs to a chat room, and it is passed to the
		// metric unchanged.
		boolean isGroup = msg.isChatroomChatMessage();
		if (isPage(msg))
		{
			MetricsManager.INSTANCE.chatMsgReceived("Page", isGroup, size, conversationId);
		}
		else
		{
			switch (msg.getMediaType()) {
				case ChatMessage.MediaType.TEXT:
					MetricsManager.INSTANCE.chatMsgReceived("Text", isGroup, size, conversationId);
					break;
				case ChatMessage.MediaType.LOCATION:
					MetricsManager.INSTANCE.chatMsgReceived("Location", isGroup, size, conversationId);
					break;
				case ChatMessage.MediaType.VIDEO:
					MetricsManager.INSTANCE.chatMsgReceived("Video", isGroup, size, conversationId);
					break;
				case ChatMessage.MediaType.IMAGE:
					MetricsManager.INSTANCE.chatMsgReceived("Image", isGroup, size, conversationId);
					break;
				case ChatMessage.MediaType.VOICE_SPEEX:
					MetricsManager.INSTANCE.chatMsgReceived("Audio", isGroup, size, conversationId);
					break;
			}
		}
	}

	/**
	 * Follows sendChatReceivedMetric without size or conversation, except that VOICE_AMR is also
	 * counted as "Audio" here. LEGACY and unlisted types send nothing.
	 */
	public static void sendChatSentMetric(SuperChatMessage msg)
	{
		boolean isGroup = msg.isChatroomChatMessage();
		if (isPage(msg))
			MetricsManager.INSTANCE.chatMsgSent("Page", isGroup);
		else
			switch (msg.getMediaType()) {
				case ChatMessage.MediaType.TEXT:
					MetricsManager.INSTANCE.chatMsgSent("Text", isGroup);
					break;
				case ChatMessage.MediaType.LOCATION:
					MetricsManager.INSTANCE.chatMsgSent("Location", isGroup);
					break;
				case ChatMessage.MediaType.VIDEO:
					MetricsManager.INSTANCE.chatMsgSent("Video", isGroup);
					break;
				case ChatMessage.MediaType.IMAGE:
					MetricsManager.INSTANCE.chatMsgSent("Image", isGroup);
					break;
				case ChatMessage.MediaType.VOICE_AMR:
				case ChatMessage.MediaType.VOICE_SPEEX:
					MetricsManager.INSTANCE.chatMsgSent("Audio", isGroup);
					break;
			}
	}

	/**
	 * Both voice codecs map to "Voice". Any type not listed leaves the result as the empty string,
	 * so callers never get null.
	 */
	public static String getTypeString(int mediaType)
	{
		String type = "";
		switch (mediaType) {
			case ChatMessage.MediaType.LEGACY:
				type = "Legacy";
				break;
			case ChatMessage.MediaType.TEXT:
				type = "Text";
				break;
			case ChatMessage.MediaType.LOCATION:
				type = "Location";
				break;
			case ChatMessage.MediaType.VIDEO:
				type = "Video";
				break;
			case ChatMessage.MediaType.IMAGE:
				type = "Image";
				break;
			case ChatMessage.MediaType.VOICE_AMR:
			case ChatMessage.MediaType.VOICE_SPEEX:
				type = "Voice";
				break;
		}
		return type;
	}
}
