/*
 * One shared instance serves every DecoratedInputStream. undecorate works in place on the given
 * range, and its body is empty, so it returns each byte as read.
 */
package mobi.normerio.lib.net.transport;

/**
 * The decoration of payloads on the data plane (the UDP voice socket). The data plane carries its
 * payloads plain, so undecorating leaves the bytes as they are.
 */
public enum DataPlaneDataDecorator {
	INSTANCE;

	/**
	 * Undoes the decoration of len bytes of buf from off, in place.
	 */
	void undecorate(byte[] buf, int off, int len) {
	}
}
