/*
 * Pairs a SuperChatMessage with local file paths. getMediaType reads through to superChatMessage,
 * so that field must be set before it is called.
 */
package mobi.normerio.lib.im;

import mobi.normerio.lib.net.SuperChatMessage;

/**
 * A chat message carrying media, with the local files of its attachment and preview.
 */
public class MediaMessage {
	private final boolean isChatroom_;

	public SuperChatMessage superChatMessage;
	public String attachMentPath;
	public String previewPath;
	/**
	 * Starts false.
	 */
	public boolean downloadingAttachment = false;

	public MediaMessage(boolean isChatroom) {
		isChatroom_ = isChatroom;
	}

	public int getMediaType() {
		return superChatMessage.getMediaType();
	}
}
