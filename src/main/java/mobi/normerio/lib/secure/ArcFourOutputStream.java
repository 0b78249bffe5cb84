/*
 * Encrypts data on the way out. Every write runs the plaintext range through one ArcFour encoder,
 * keyed in the constructor, into a new buffer and passes that ciphertext to the wrapped stream.
 * Single-byte and whole-array writes both route into the offset write, so all bytes pass through
 * the same encoder in write order.
 */
package mobi.normerio.lib.secure;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream for encrypted ArcFour data.
 * Write plain data to this OutputStream and this
 * will pass encrypted data to a given OutputStream.
 * You must pass an array of bytes for the key.
 */
public class ArcFourOutputStream extends OutputStream {

    private OutputStream out;
    private byte[] oneByte = new byte[1];
    private ArcFour myEncoder;

    /**
     * Creates an ArcFourOutputStream
     * that encrypts data using the ArcFour algorithm.
     *
     * @param outStream  the OutputStream to write encrypted data to.
     * @param key  the key for ArcFour encoding as an array of bytes
     */
    public ArcFourOutputStream(OutputStream outStream, byte[] key) {
        out = outStream;
        myEncoder = new ArcFour();
        myEncoder.setKey(key);
    }

    /**
     * Closes the underlying OutputStream.
     */
    public void close() throws IOException {
        if (out != null) {
            out.close();
        }
        super.close();
    }

    /**
     * Encrypts and writes the specified byte to this output stream.
     * @param b - the byte to be written
     * @throws IOException If there is an IO error.
     */
    public void write(int b) throws IOException {
        // The cast keeps only the low eight bits of b, as OutputStream.write(int) specifies.
        oneByte[0] = (byte)b;
        write(oneByte);
    }

    /**
     * Encrypts and writes the specified data to this output stream.
     * @param b - the data being written
     * @param off - the start offset in the data
     * @param len the number of bytes that are written
     * @throws IOException if there is an IO error.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        // Ciphertext goes into a separate buffer, so the caller's array b is never modified.
        byte[] myBuffer = new byte[len];
        myEncoder.encrypt(b, off, myBuffer, 0, len);
        // Exactly len bytes are forwarded at once, and nothing is buffered in this class.
        out.write(myBuffer, 0, len);
    }

    /**
     * Encrypts and writes the specified data to this output stream.
     * @param b - the data being written
     * @throws IOException  if there is an IO error.
     */
    public void write(byte[] b) throws IOException {
        write(b, 0,b.length);
    }

    /**
     * Flushes the underlying output stream.
     * @throws IOException If there is an IO error.
     */
    public void flush() throws IOException {
        // Flushes only the wrapped stream, because every write has already forwarded its bytes.
        out.flush();
    }
}
