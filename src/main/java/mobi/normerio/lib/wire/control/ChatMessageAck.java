/*
 * Plain data holder for an ack: the acked message id and the ack's from and to numbers.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

/**
 * Delivery ack for chat message msgId, sent back to its sender (to).
 */
public class ChatMessageAck extends TiklMessage {
	private static final long serialVersionUID = 1L;
	public int msgId;
	public GlobalizedNumber from;
	public GlobalizedNumber to;
}
