/*
 * Gives one set of accessors over two wire message kinds, a one-to-one chat message and a chatroom
 * chat message, so callers can read and fill either without checking which they hold. An instance
 * wraps at most one of them, fixed by the constructor, and every accessor sends its call to that
 * one. Each setter writes straight into the wrapped object, so changes are seen by anyone else
 * holding that object. Equality, hashing and text form also defer to the wrapped message.
 */
package mobi.normerio.lib.net;

import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatroomChatMessage;
import mobi.normerio.lib.wire.control.DeliveryControl;

/**
 * Only one of the two fields is ever set by a constructor and neither can be reassigned
 * afterwards, so the kind a wrapper holds never changes.
 */
public class SuperChatMessage {
   /**
    * Non-null only when built from a ChatMessage; all accessors test this field first and fall
    * back to the chatroom field otherwise.
    */
   private ChatMessage chatMessage;
   private ChatroomChatMessage chatroomChatMessage;

   /**
    * Wraps the given object without copying it; passing null leaves both fields null, and then
    * every accessor below except the two kind checks and toString dereferences null.
    */
   public SuperChatMessage(ChatMessage msg) {
      this.chatMessage = msg;
   }

   /**
    * Same as the other constructor, but for the chatroom kind; the one-to-one field stays null,
    * which is what routes each accessor to this message.
    */
   public SuperChatMessage(ChatroomChatMessage msg) {
      this.chatroomChatMessage = msg;
   }

   /**
    * The two kind checks are the safe way to branch before calling getChatMessage or
    * getChatroomChatMessage, since the getter for the other kind returns null.
    */
   public boolean isChatroomChatMessage() {
      return chatroomChatMessage != null;
   }

   public boolean isChatMessage() {
      return chatMessage != null;
   }
   /**
    * Returns the wrapped object itself, so edits through it and through this wrapper's setters
    * affect the same message.
    */
   public ChatMessage getChatMessage() {
      return chatMessage;
   }

   public ChatroomChatMessage getChatroomChatMessage() {
      return chatroomChatMessage;
   }

   /**
    * Like each setter below, this picks the one-to-one message when present and otherwise assumes
    * the chatroom message exists; with neither wrapped it throws NullPointerException.
    */
   public void setTimeStamp(long timeStamp) {
      if (chatMessage != null) {
         chatMessage.timeStamp = timeStamp;
      } else {
         chatroomChatMessage.timeStamp = timeStamp;
      }
   }

   /**
    * Like each getter below, a ternary on the same null test keeps reads and writes aimed at the
    * same underlying message.
    */
   public long getTimeStamp() {
      return chatMessage != null ? chatMessage.timeStamp : chatroomChatMessage.timeStamp;
   }

   public void setDeviceType(String deviceType) {
      if (chatMessage != null) {
         chatMessage.deviceType = deviceType;
      } else {
         chatroomChatMessage.deviceType = deviceType;
      }
   }

   public String getDeviceType() {
      return chatMessage != null ? chatMessage.deviceType : chatroomChatMessage.deviceType;
   }

   /**
    * The msgId written here is also what hashCode returns, so changing it while the wrapper sits
    * in a hash-based collection moves its bucket and can make it unfindable.
    */
   public void setMsgId(int msgId) {
      if (chatMessage != null) {
         chatMessage.msgId = msgId;
      } else {
         chatroomChatMessage.msgId = msgId;
      }
   }

   public int getMsgId() {
      return chatMessage != null ? chatMessage.msgId : chatroomChatMessage.msgId;
   }

   /**
    * Both message kinds store the sender as a GlobalizedNumber, so the value passes through
    * unchanged either way.
    */
   public void setFrom(GlobalizedNumber from) {
      if (chatMessage != null) {
         chatMessage.from = from;
      } else {
         chatroomChatMessage.from = from;
      }
   }

   public GlobalizedNumber getFrom() {
      return chatMessage != null ? chatMessage.from : chatroomChatMessage.from;
   }

   public void setMessage(String message) {
      if (chatMessage != null) {
         chatMessage.message = message;
      } else {
         chatroomChatMessage.message = message;
      }
   }
   
   public String getMessage() {
      return chatMessage != null ? chatMessage.message : chatroomChatMessage.message;
   }

   /**
    * The media type is an int code stored as given, with no range check here.
    */
   public void setMediaType(int mediaType) {
      if (chatMessage != null) {
         chatMessage.mediaType = mediaType;
      } else {
         chatroomChatMessage.mediaType = mediaType;
      }
   }

   public int getMediaType() {
      return chatMessage != null ? chatMessage.mediaType : chatroomChatMessage.mediaType;
   }

   public void setUrl(String url) {
      if (chatMessage != null) {
         chatMessage.url = url;
      } else {
         chatroomChatMessage.url = url;
      }
   }

   public String getUrl() {
      return chatMessage != null ? chatMessage.url : chatroomChatMessage.url;
   }

   public void setPreviewUrl(String previewUrl) {
      if (chatMessage != null) {
         chatMessage.previewUrl = previewUrl;
      } else {
         chatroomChatMessage.previewUrl = previewUrl;
      }
   }

   public String getPreviewUrl() {
      return chatMessage != null ? chatMessage.previewUrl : chatroomChatMessage.previewUrl;
   }

   public void setBrowserUrl(String browserUrl) {
      if (chatMessage != null) {
         chatMessage.browserUrl = browserUrl;
      } else {
         chatroomChatMessage.browserUrl = browserUrl;
      }
   }

   public String getBrowserUrl() {
      return chatMessage != null ? chatMessage.browserUrl : chatroomChatMessage.browserUrl;
   }

   public void setBrowserPreviewUrl(String browserPreviewUrl) {
      if (chatMessage != null) {
         chatMessage.browserPreviewUrl = browserPreviewUrl;
      } else {
         chatroomChatMessage.browserPreviewUrl = browserPreviewUrl;
      }
   }

   public String getBrowserPreviewUrl() {
      return chatMessage != null ? chatMessage.browserPreviewUrl : chatroomChatMessage.browserPreviewUrl;
   }

   public void setLiveAvatarUrl(String liveAvatarUrl) {
      if (chatMessage != null) {
         chatMessage.liveAvatarUrl = liveAvatarUrl;
      } else {
         chatroomChatMessage.liveAvatarUrl = liveAvatarUrl;
      }
   }

   public String getLiveAvatarUrl() {
      return chatMessage != null ? chatMessage.liveAvatarUrl : chatroomChatMessage.liveAvatarUrl;
   }

   /**
    * Length, preview size and attachment size are plain int fields copied through without
    * validation, so negative or zero values are kept as they are.
    */
   public void setLength(int length) {
      if (chatMessage != null) {
         chatMessage.length = length;
      } else {
         chatroomChatMessage.length = length;
      }
   }

   public int getLength() {
      return chatMessage != null ? chatMessage.length : chatroomChatMessage.length;
   }

   public void setPreviewSize(int previewSize) {
      if (chatMessage != null) {
         chatMessage.previewSize = previewSize;
      } else {
         chatroomChatMessage.previewSize = previewSize;
      }
   }

   public int getPreviewSize() {
      return chatMessage != null ? chatMessage.previewSize : chatroomChatMessage.previewSize;
   }

   public void setAttachmentSize(int attachmentSize) {
      if (chatMessage != null) {
         chatMessage.attachmentSize = attachmentSize;
      } else {
         chatroomChatMessage.attachmentSize = attachmentSize;
      }
   }

   public int getAttachmentSize() {
      return chatMessage != null ? chatMessage.attachmentSize : chatroomChatMessage.attachmentSize;
   }

   public void setPreviewExt(String previewExt) {
      if (chatMessage != null) {
         chatMessage.previewExt = previewExt;
      } else {
         chatroomChatMessage.previewExt = previewExt;
      }
   }

   public String getPreviewExt() {
      return chatMessage != null ? chatMessage.previewExt : chatroomChatMessage.previewExt;
   }

   public void setAttachmentExt(String attachmentExt) {
      if (chatMessage != null) {
         chatMessage.attachmentExt = attachmentExt;
      } else {
         chatroomChatMessage.attachmentExt = attachmentExt;
      }
   }

   public String getAttachmentExt() {
      return chatMessage != null ? chatMessage.attachmentExt : chatroomChatMessage.attachmentExt;
   }

   /**
    * The chatroom kind's location field takes the same ChatMessage.Location type, which lets one
    * signature serve both kinds.
    */
   public void setLocation(ChatMessage.Location location) {
      if (chatMessage != null) {
         chatMessage.location = location;
      } else {
         chatroomChatMessage.location = location;
      }
   }

   public ChatMessage.Location getLocation() {
      return chatMessage != null ? chatMessage.location : chatroomChatMessage.location;
   }
   /**
    * The flag value is stored as an opaque int; any meaning is left to the wire classes.
    */
   public void setSpecialFlag(int specialFlag) {
      if (chatMessage != null) {
         chatMessage.specialFlag = specialFlag;
      } else {
         chatroomChatMessage.specialFlag = specialFlag;
      }
   }

   public int getSpecialFlag() {
      return chatMessage != null ? chatMessage.specialFlag : chatroomChatMessage.specialFlag;
   }

   /**
    * Boolean fields follow the same dispatch; for the wrapped message, a getter returns exactly
    * what its matching setter last stored.
    */
   public void setIgnoringUnknownMediaType(boolean ignoringUnknownMediaType) {
      if (chatMessage != null) {
         chatMessage.ignoringUnknownMediaType = ignoringUnknownMediaType;
      } else {
         chatroomChatMessage.ignoringUnknownMediaType = ignoringUnknownMediaType;
      }
   }

   public boolean getIgnoringUnknownMediaType() {
      return chatMessage != null ? chatMessage.ignoringUnknownMediaType : chatroomChatMessage.ignoringUnknownMediaType;
   }

   public void setIsWallPost(boolean isWallPost) {
      if (chatMessage != null) {
         chatMessage.isWallPost = isWallPost;
      } else {
         chatroomChatMessage.isWallPost = isWallPost;
      }
   }

   public boolean getIsWallPost() {
      return chatMessage != null ? chatMessage.isWallPost : chatroomChatMessage.isWallPost;
   }

   public void setSenderDisplayName(String senderDisplayName) {
      if (chatMessage != null) {
         chatMessage.senderDisplayName = senderDisplayName;
      } else {
         chatroomChatMessage.senderDisplayName = senderDisplayName;
      }
   }

   public String getSenderDisplayName() {
      return chatMessage != null ? chatMessage.senderDisplayName : chatroomChatMessage.senderDisplayName;
   }

   public void setAttachedMsgId(int attachedMsgId) {
      if (chatMessage != null) {
         chatMessage.attachedMsgId = attachedMsgId;
      } else {
         chatroomChatMessage.attachedMsgId = attachedMsgId;
      }
   }

   public int getAttachedMsgId() {
      return chatMessage != null ? chatMessage.attachedMsgId : chatroomChatMessage.attachedMsgId;
   }

   /**
    * The resend flag is stored on the wrapped message like every other field.
    */
   public void setResend(boolean resend) {
      if (chatMessage != null) {
         chatMessage.resend = resend;
      } else {
         chatroomChatMessage.resend = resend;
      }
   }

   public boolean getResend() {
      return chatMessage != null ? chatMessage.resend : chatroomChatMessage.resend;
   }

   /**
    * A new DeliveryControl is built from the four values on each call and replaces any earlier
    * one; there is no matching getter, so the value is read back only through the wrapped message.
    */
   public void setDeliveryControl(boolean syncMsgId, boolean readMsgId, String syncTagName, String readTagName) {
      if (chatMessage != null) {
         chatMessage.deliveryControl = new DeliveryControl(syncMsgId, readMsgId, syncTagName, readTagName);
      } else {
         chatroomChatMessage.deliveryControl = new DeliveryControl(syncMsgId, readMsgId, syncTagName, readTagName);
      }
   }
   
   @Override
   public boolean equals(Object object) {
      // Any non-SuperChatMessage argument, including null, falls through to false.
      if (object instanceof SuperChatMessage) {
         SuperChatMessage superChatMessage = (SuperChatMessage) object;
         // Wrappers are equal only when both hold the same kind and the wrapped messages compare
         // equal; a one-to-one message never equals a chatroom message, even with identical field
         // values.
         if (this.isChatMessage() && superChatMessage.isChatMessage() && this.getChatMessage().equals(superChatMessage.getChatMessage())) {
            return true;
         } else if (this.isChatroomChatMessage() && superChatMessage.isChatroomChatMessage() && this.getChatroomChatMessage().equals(superChatMessage.getChatroomChatMessage())) {
            return true;
         } else {
            return false;
         }
      }
      return false;
   }

   /**
    * msgId is part of both kinds' equals, so equal wrappers hash alike.
    */
   @Override
   public int hashCode() {
      // For example, a wrapper whose message has msgId 42 hashes to 42 whichever kind it holds; a
      // wrapper built from null skips getMsgId, which would dereference null, and hashes to 0.
      return isChatMessage() || isChatroomChatMessage() ? getMsgId() : 0;
   }
   
   @Override
   public String toString() {
      // Delegates to the wrapped message's own toString so the output looks the same as logging
      // that message directly.
      if (this.isChatMessage()) {
         return this.getChatMessage().toString();
      } else if (this.isChatroomChatMessage()) {
         return this.getChatroomChatMessage().toString();
      } else {
         // Reached only when a constructor was given null, leaving both fields unset.
         return "EmptySuperChatMessage";
      }
   }
}
