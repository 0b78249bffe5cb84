/*
 * Routes chat traffic for the single ChatManager instance. Incoming messages are dispatched by
 * media type to AsyncMessageManager callbacks or, for Speex voice, handed to a MediaReceiver
 * download; outgoing messages are written to ControlRxTx and parked in ackCache under their
 * message id. Each send also schedules sendMessageTimeout after UNACK_RETRY milliseconds, and a
 * server ack and that timeout both remove the cached entry, so whichever runs first picks between
 * the success and failure notices while the other finds nothing. The synchronized methods share
 * the instance lock, which orders these steps.
 */
package mobi.normerio.lib.im;

import android.util.Log;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.client.AsyncMessageManager;
import com.zenviro.arcvoice.client.VoiceManager;

import mobi.normerio.lib.net.ControlRxTx;
import mobi.normerio.lib.net.SuperChatMessage;
import mobi.normerio.lib.net.transport.MsgConverter;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.phone.GlobalizedNumberFactory;
import mobi.normerio.lib.system.BackgroundRunner;
import mobi.normerio.lib.util.LRUCache;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatMessageAck;
import mobi.normerio.lib.wire.control.TiklMessage;
import mobi.tikl.wire.control.TiklMessages;

public enum ChatManager {
	INSTANCE;

	public static final String TAG = "ChatManager";

	/**
	 * Delay in milliseconds before an unacknowledged sent message is reported as a TIMEOUT
	 * failure.
	 */
	public static final int UNACK_RETRY = 15000;
	private static final int ACK_CACHE_SIZE = 25600;


	/**
	 * Sent messages awaiting a server ack, keyed by message id; shared by sendMessage,
	 * processServerAck and sendMessageTimeout.
	 */
	private final static LRUCache<Integer, SuperChatMessage> ackCache = new LRUCache<Integer, SuperChatMessage>(ACK_CACHE_SIZE);

	public static String getAttachmentFileName(String extension) {
		// A null or empty extension keeps this generic name; for example, "jpg" replaces it with a
		// name from getNextFileNameWithExt.
		String fileName = ChatUtils.getNextGenericFileName();
			if(extension != null){
				if(extension.compareToIgnoreCase("") == 0) {
					Log.v(TAG,"Empty extension found..using generic file name for attachment" );
				} else {
					fileName = ChatUtils.getNextFileNameWithExt(extension);
				}
			}
		return fileName;
	}

	public synchronized void addIncomingMessage(final SuperChatMessage superMsg)
			throws GlobalizedNumberFactory.GlobalizedNumberFactoryException {
		// A plain chat addressed to more than one recipient is acknowledged to its sender and then
		// dropped without notifying listeners.
		if (superMsg.isChatMessage() && superMsg.getChatMessage() != null && superMsg.getChatMessage().to.length > 1) {
			Log.w(TAG, "Got a legacy chat message to a legacy group " +
					"thread.");
			ChatManager.INSTANCE.sendAck(superMsg.getMsgId(), superMsg.getFrom());
			return;
		}

		// Filter base on media type
		if (superMsg.getMediaType() == ChatMessage.MediaType.TEXT) {
			processReceiveTextMessage(superMsg);
		} else if (superMsg.getMediaType() == ChatMessage.MediaType.IMAGE) {
			processReceiveImageMessage(superMsg);
		} else if(superMsg.getMediaType() == ChatMessage.MediaType.VIDEO){
			processReceiveVideoMessage(superMsg);
		} else if (superMsg.getMediaType() == ChatMessage.MediaType.VOICE_SPEEX) {
			// Speex voice is the only type downloaded here; a type matching no branch is dropped
			// without any notice.
			MediaMessage msg = buildIncomingMediaMessage(superMsg);
			processMediaMsg(msg);
		}
		else if (superMsg.getMediaType() == ChatMessage.MediaType.SDK_CUSTOM_STRING){
			processReceiveGenericMessage(superMsg);
		}
	}

	public void sendAck(int msgId, GlobalizedNumber to) {
		ChatMessageAck ack = new ChatMessageAck();
		ack.msgId = msgId;
		// The ack names this user's non-sub id as sender and is written straight to the control
		// channel.
		ack.from = VoiceManager.INSTANCE.getMyNonSubIdGnum();
		ack.to = to;
		ControlRxTx.getInstance().writeMesg(ack);
	}

	public synchronized void processServerAck(TiklMessages.ChatMessageServerAck ack) {
		String ackID = Integer.toString(ack.getMsgId());
		Log.d(TAG, "process Server Ack");
		// A miss means the timeout already removed the entry and reported failure, so no success
		// follows.
		if (ackCache.containsKey(ack.getMsgId())) {
			SuperChatMessage pendMsg = ackCache.remove(ack.getMsgId());
			if (pendMsg != null) {
				AsyncMessageManager.INSTANCE.notifySendMessageSuccess(pendMsg);
			}
		}
	}

	public synchronized void processClientAck(TiklMessages.ChatMessageAck ack) {
		Log.d(TAG, "processClientAck");

		GlobalizedNumber from = MsgConverter.pb2jGlobalizedNumber(ack.getFrom());
		String remoteKey = VoiceManager.INSTANCE.getUserIdFromGnum(from);
		String selfKey = VoiceManager.INSTANCE.getMyUserId();

		// Ignore delivery acks that come from our own user id
		if(remoteKey != null) {
			if (remoteKey.equals(selfKey)) {
				return;
			}
		}
		// Forwarded even when the sender maps to no user id, since only a matching non-null id is
		// skipped.
		AsyncMessageManager.INSTANCE.notifyReceivedDeliveryAck(ack.getMsgId(), from);
	}

	private MediaMessage buildIncomingMediaMessage(SuperChatMessage superChatMessage) {
    // Incoming media messages start without local preview and attachment paths
  MediaMessage msg = buildMediaMessage(superChatMessage, null, null);
    msg.attachMentPath = null;
    msg.previewPath = null;
    return msg;
	}

	private MediaMessage buildMediaMessage(SuperChatMessage superChatMessage, String attachmentPathname, String previewPathname) {
		MediaMessage msg = new MediaMessage(superChatMessage.isChatroomChatMessage());
		msg.superChatMessage = superChatMessage;
		// Replaces the sender on the shared message with an unverified number rebuilt from its
		// country code and phone number.
		msg.superChatMessage.setFrom(GlobalizedNumberFactory.unverifiedInstance(superChatMessage.getFrom().countryCode_, superChatMessage.getFrom().phoneNumber_));
    Log.d(TAG, "building message from: " + msg.superChatMessage.getFrom());
    msg.attachMentPath = attachmentPathname;
    msg.previewPath = previewPathname;

    if(msg.superChatMessage.getLocation() == null) { // Without a location we default to 0,0
      Log.d(TAG, "location was null, setting to 0,0");
      msg.superChatMessage.setLocation(new ChatMessage.Location(0.0, 0.0));
    }

		return msg;
	}

	private void processMediaMsg(MediaMessage msg) {
		String attachmentFileName = getAttachmentFileName(msg.superChatMessage.getAttachmentExt());
		msg.attachMentPath = null;
		Log.v(TAG, "Filename generated for Multimedia Message is "
				+ attachmentFileName);
		Log.v(TAG,
				"Received Message Url " + msg.superChatMessage.getUrl());
		if (msg.superChatMessage.getUrl() != null) {
			if (MediaTypes.isVoice(msg.superChatMessage)
					|| MediaTypes.isImage(msg.superChatMessage) 
					|| MediaTypes.isVideo(msg.superChatMessage)) {
				Log.v(TAG,
						"Starting media receiving thread...");
				msg.previewPath = null;
				// The generated name is attached only for voice, image or video with a URL; a null
				// URL leaves the message with no download.
				msg.attachMentPath = attachmentFileName;
				MediaReceiver receiver = new MediaReceiver(msg);
				receiver.downloadFullMedia();

			} else {
				Log.e(TAG,
						"Received an invalid media message");

			}
		}
	}

	public synchronized void sendMessage(final SuperChatMessage superMsg) {
		TiklMessage chatMessage = null;

		if (superMsg.isChatroomChatMessage()) {
			// Chatroom messages are sent in their chatroom wire form; all others use the plain
			// chat form.
			chatMessage = superMsg.getChatroomChatMessage();
		} else {
			chatMessage = superMsg.getChatMessage();
		}


		Log.d(TAG, "sendMessage msg: " + superMsg.getMessage() + " isChatroom: " + superMsg.isChatroomChatMessage());



		ControlRxTx.getInstance().writeMesg(chatMessage);
		Log.v(TAG, "Sent chat message id: " + superMsg.getMsgId()
				+ " :" + superMsg.getMessage());

		Integer key = superMsg.getMsgId();
		// Cached after the write, but processServerAck shares this lock, so an ack cannot be
		// handled before the entry exists.
		ackCache.put(key, superMsg);

		final Integer finalKey = key;
		// After UNACK_RETRY ms (15 s), the timeout runs on a background runner and fails the send
		// if no ack has removed the entry.
		BackgroundRunner.runWithDelay(new Runnable() {
			public void run() {
				sendMessageTimeout(finalKey);
			}
		}, UNACK_RETRY);

	}

	public synchronized void sendMessageTimeout(Integer key) {
		// Null when the server ack already removed the entry, so an acknowledged message never
		// also gets a failure.
		SuperChatMessage ret = ackCache.remove(key);
		if (ret != null) {
			AsyncMessageManager.INSTANCE.notifySendMessageFailure(ret, ArcError.TIMEOUT);
		}

	}

	private synchronized void processReceiveImageMessage(
			final SuperChatMessage superMsg) {
		AsyncMessageManager.INSTANCE.notifyReceivedImageMessage(superMsg);
	}

	private synchronized void processReceiveVideoMessage(final SuperChatMessage superMsg) {
		AsyncMessageManager.INSTANCE.notifyReceivedVideoMessage(superMsg);
	}

	private synchronized void processReceiveTextMessage(
			final SuperChatMessage superMsg) {
		AsyncMessageManager.INSTANCE.notifyReceivedTextMessage(superMsg);
	}

	private synchronized void processReceiveGenericMessage(SuperChatMessage superMsg) {
		AsyncMessageManager.INSTANCE.notifyReceivedGenericMessage(superMsg);
	}
}
