/*
 * Chat message for a chatroom, with the same content fields as ChatMessage but no recipient array;
 * chatroomId identifies the room instead. It reuses ChatMessage.Location for positions. Equality
 * compares the base fields, the message id, the room, the sender and the text.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public class ChatroomChatMessage extends TiklMessage {
	private static final long serialVersionUID = 1L;
	public GlobalizedNumber from = new GlobalizedNumber("us", "You forgot to initialize Chat from field");
	public int msgId;
	public String message;
	public String url;
	public String previewUrl;  // lower res version of url, optional
	public String previewExt;  // extension of the preview, optional
	public String attachmentExt;
	public String browserUrl;
	public String liveAvatarUrl;
	public String browserPreviewUrl;
	/**
	 * Uses a literal -1 for unset values, matching the LEGACY, UNKNOWN_LENGTH and NO_FLAG
	 * constants in ChatMessage.
	 */
	public int mediaType = -1;
	public int length = -1;
	public int previewSize = -1;  // lower res version of url, optional
	public int attachmentSize = -1;
	public int specialFlag = -1;
	public String senderDisplayName;
	public boolean ignoringUnknownMediaType = false;
	public boolean isWallPost = false;
	public int attachedMsgId = -1;
	public boolean resend = false;
	public String chatroomId = null;
	public DeliveryControl deliveryControl = null;
	
	public ChatMessage.Location location;
	
	/**
	 * Compares chatroomId where ChatMessage compares recipients; a null chatroomId equals only
	 * another null chatroomId.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof ChatroomChatMessage) {
			ChatroomChatMessage chatMsg = (ChatroomChatMessage)obj;
			boolean fromEquals =
				   from == null ? chatMsg.from == null : from.equals(chatMsg.from); 
			boolean msgContentEquals = 
					message == null ? chatMsg.message == null : message.equals(chatMsg.message); 
			boolean chatroomEquals =
					chatroomId == null ? chatMsg.chatroomId == null : chatroomId.equals(chatMsg.chatroomId);
			result = super.equals(obj) && 
			   msgId == chatMsg.msgId && 
			   chatroomEquals &&
			   fromEquals &&
			   msgContentEquals;
		}
		
		return result;
	}
}
