/*
 * Decrypts a stream as it is read. Each read pulls ciphertext from the wrapped stream and passes
 * it through one ArcFour instance, keyed once in the constructor and reused for every later read.
 * The single-byte and whole-array reads both funnel into the offset read, so every byte goes
 * through the same decoder in the order it arrives.
 */
package mobi.normerio.lib.secure;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream for decrypted ArcFour data.
 * Pass an InputStream that is sending encrypted data
 * and read from this one to get plain text data.
 * You must pass an array of bytes for the key.
 */
public class ArcFourInputStream extends InputStream {

    /**
     * Scratch buffer shared by every single-byte read, so no array is allocated per byte.
     */
    private byte[] oneByte = new byte[1];
    private ArcFour myDecoder;
    private final InputStream in;

    /**
     * Creates an ArcFourInputStream
     * that decrypts data using the ArcFour algorithm.
     *
     * @param inStream  the InputStream to read data from.
     * @param key  the key for ArcFour decoding as an array of bytes.
     */
    public ArcFourInputStream(InputStream inStream, byte[] key) {
        myDecoder = new ArcFour();
        // The key is set once here, and all later reads share this decoder.
        myDecoder.setKey(key);
        in = inStream;
    }

    /**
     * Closes the underlying input stream.
     */
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
        super.close();
    }

    /**
     * Reads the next decrypted byte of data from the input stream.
     * @return the next byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     * @throws IOException if there is an I/O error.
     */
    public int read() throws IOException {
        // Goes through read(byte[]), so the single byte is decrypted by the same decoder and in
        // the same sequence as bulk reads.
        int result = read(oneByte);
        if (result == -1) {
            return -1;
        } else {
            // Masking with 0xff maps the signed byte into 0..255, so byte -1 becomes 255 and
            // cannot be mistaken for the end-of-stream value -1.
            return oneByte[0] & 0xff;
        }
    }

    /**
     * Reads decrypted bytes from the input stream into a byte array.
     * @param b the buffer into which the data is read.
     * @param off the start offset of the data in <code>b</code>.
     * @param len the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or
     *         <code>-1</code> if there is no more data because the end
     *         of the stream has been reached.
     * @throws IOException if there is an I/O error.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        // A fresh ciphertext buffer of len bytes is allocated on each call, and the wrapped stream
        // may fill only part of it.
        byte[] cipherText = new byte[len];
        int read = in.read(cipherText);
        if (read == -1){
            return -1;
        }
        // Only the count the wrapped stream actually returned is decrypted. For example, len 8
        // with 5 bytes available decrypts 5 bytes into b[off..off+4] and returns 5.
        myDecoder.decrypt(cipherText, 0, b, off, read);
        return read;
    }

    /**
     * Reads decrypted bytes from the input.
     * @param b the byte array to place decrypted bytes
     * @return The number of decrypted bytes placed in b.
     * @throws IOException If there was an IO error.
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int available() throws IOException {
        // Reports the wrapped stream's count directly, since each ciphertext byte becomes exactly
        // one plaintext byte.
        return in.available();
    }
}
