/*
 * Serializable chat message sent between phone numbers, carrying text or media URLs with optional
 * previews, sizes, a location and delivery options, plus the device type and timestamp inherited
 * from TiklMessage. Many int fields use -1 to mean unset or unknown. Equality covers only the base
 * fields, the message id, the recipients, the sender and the text, so two messages that differ
 * only in media fields compare equal.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;
import java.util.Arrays;

import mobi.normerio.lib.phone.GlobalizedNumber;

public class ChatMessage extends TiklMessage {
	/**
	 * Integer codes for mediaType; LEGACY (-1) is the default until a type is assigned.
	 */
	public class MediaType {
		public final static int LEGACY = -1;
		public final static int TEXT = 0;
		public final static int VOICE_AMR = 10;
		public final static int VOICE_SPEEX = 11;
		public final static int IMAGE = 20;
		public final static int VIDEO = 30;
		public final static int LOCATION = 40;
		public final static int STATUS_CHANGE_NOTIFICATION = 50;
		public final static int VOICE_SNAP = 60;
		public final static int GENERIC_FILE = 70; // for generic file types other than Image/Audio/Video
		public static final int SDK_CUSTOM_STRING = 1000;
	}
	public final static int NO_FLAG=-1;
	public static final int SPECIAL_FLAG_PAGE = 1;
	public static final int UNKNOWN_LENGTH = -1;
	public static final int SPECIAL_FLAG_AVATAR = 2;


	private static final long serialVersionUID = 1L;
	public GlobalizedNumber[] to;
	/**
	 * The default sender is a placeholder whose text warns that it was not set, so an unset sender
	 * is not null.
	 */
	public GlobalizedNumber from = new GlobalizedNumber("us", "You forgot to initialize Chat from field");
	public int msgId;
	public String message;
	public String url;
	public String previewUrl;  // lower res version of url, optional
	public String previewExt;  // extension of the preview, optional
	public String attachmentExt;  // original file extension
	public String browserUrl;
	public String browserPreviewUrl;
    public String liveAvatarUrl;
	/**
	 * The sizes and the length start at UNKNOWN_LENGTH (-1), and specialFlag starts at NO_FLAG
	 * (-1); -1 means the value was not provided.
	 */
	public int mediaType = MediaType.LEGACY;
	public int length = UNKNOWN_LENGTH;
	public int previewSize = UNKNOWN_LENGTH;  // lower res version of url, optional
	public int attachmentSize = UNKNOWN_LENGTH;  // original file size
	public int specialFlag = NO_FLAG;
	public String senderDisplayName;
	public boolean ignoringUnknownMediaType = false;
	public boolean isWallPost = false;
	public int attachedMsgId = -1;
	public boolean resend = false;
	public DeliveryControl deliveryControl = null;
	
	/**
	 * An immutable latitude and longitude pair; it is Serializable so it can be carried inside the
	 * message.
	 */
	public static class Location implements Serializable {
		private static final long serialVersionUID = 1L;
		public final double latitude;
		public final double longitude;
		
		public Location(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
	public Location location;
	
	/**
	 * Also requires equal deviceType and timeStamp through super.equals, so two messages built at
	 * different milliseconds differ even with identical content. Arrays.equals treats two null
	 * recipient arrays as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof ChatMessage) {
			ChatMessage chatMsg = (ChatMessage)obj;
			boolean fromEquals =
				   from == null ? chatMsg.from == null : from.equals(chatMsg.from); 
			boolean msgContentEquals = 
					message == null ? chatMsg.message == null : message.equals(chatMsg.message); 
			result = super.equals(obj) && 
			   msgId == chatMsg.msgId && 
			   Arrays.equals(to, chatMsg.to) &&
			   fromEquals &&
			   msgContentEquals;
		}
		
		return result;
	}
}
