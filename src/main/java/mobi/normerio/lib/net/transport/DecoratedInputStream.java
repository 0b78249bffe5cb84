/*
 * Every read, single-byte or bulk, goes through read(byte[], int, int), so each byte is
 * undecorated exactly once.
 */
package mobi.normerio.lib.net.transport;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads decorated bytes from the given stream and hands them on undecorated.
 */
public class DecoratedInputStream extends FilterInputStream {

	private final DataPlaneDataDecorator decorator_;
	/**
	 * Reused by every single-byte read instead of allocating one each time.
	 */
	private final byte[] oneByte = new byte[1];

	public DecoratedInputStream(DataPlaneDataDecorator decorator, InputStream in) {
		super(in);
		decorator_ = decorator;
	}

	@Override
	public int read() throws IOException {
		int result = read(oneByte, 0, 1);
		// Masking with 0xff maps a byte such as -1 to 255, so only end of stream returns -1.
		return result == -1 ? -1 : oneByte[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int read = in.read(b, off, len);
		// Only the bytes actually read are passed on. A result of 0 or -1 skips it.
		if (read > 0) {
			decorator_.undecorate(b, off, read);
		}
		return read;
	}
}
