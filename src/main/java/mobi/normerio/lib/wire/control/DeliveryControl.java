/*
 * Fixed set of delivery flags and tag names: all four fields are final and set once in the
 * constructor, and the class is Serializable so it can travel inside a serialized message.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;

/**
 * Delivery options of a chat message: whether the message id is synced and read state reported,
 * and under which tags. Part of the serialized message.
 */
public class DeliveryControl implements Serializable {
	private static final long serialVersionUID = 1L;
	public final boolean syncMsgId;
	public final boolean readMsgId;
	public final String syncTagName;
	public final String readTagName;

	public DeliveryControl(boolean syncMsgId, boolean readMsgId, String syncTagName, String readTagName) {
		this.syncMsgId = syncMsgId;
		this.readMsgId = readMsgId;
		this.syncTagName = syncTagName;
		this.readTagName = readTagName;
	}
}
