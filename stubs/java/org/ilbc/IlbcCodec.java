/*
 * Stand-in for the iLBC codec (20 ms mode): 160 samples at 8 kHz <-> one 38-byte frame.
 * Plain and lossy, and not bit-compatible with iLBC: each frame is halved to 80 samples at 4 kHz
 * and coded with 3-bit ADPCM. Frames are independent, so any frame decodes on its own.
 *
 * Frame layout: bytes 0-1 first sample (big-endian), byte 2 step index, bytes 3-32 the codes of
 * the other 79 samples (3 bits each, packed from the high bit), bytes 33-37 zero.
 */
package org.ilbc;

public final class IlbcCodec {
    public static final int FRAME_SAMPLES = 160;
    public static final int FRAME_BYTES = 38;

    private static final int HALF = FRAME_SAMPLES / 2;
    private static final int[] INDEX_ADJUST = {-1, -1, 2, 4};
    private static final int[] STEPS = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    private IlbcCodec() {}

    /** Encodes pcm[pcmOff .. pcmOff+160) into out[outOff .. outOff+38). */
    public static void encode(short[] pcm, int pcmOff, byte[] out, int outOff) {
        int[] half = new int[HALF];
        for (int i = 0; i < HALF; i++)
            half[i] = (pcm[pcmOff + 2 * i] + pcm[pcmOff + 2 * i + 1]) / 2;

        // Start with the step nearest the frame's mean change, so the first codes are not wasted.
        long sum = 0;
        for (int i = 1; i < HALF; i++)
            sum += Math.abs(half[i] - half[i - 1]);
        int mean = (int) (sum / (HALF - 1));
        int index = 0;
        while (index < STEPS.length - 1 && STEPS[index] < mean)
            index++;

        java.util.Arrays.fill(out, outOff, outOff + FRAME_BYTES, (byte) 0);
        out[outOff] = (byte) (half[0] >> 8);
        out[outOff + 1] = (byte) half[0];
        out[outOff + 2] = (byte) index;

        int predicted = half[0];
        for (int i = 1; i < HALF; i++) {
            int step = STEPS[index];
            int diff = half[i] - predicted;
            int code = 0;
            if (diff < 0) {
                code = 4;
                diff = -diff;
            }
            if (diff >= step) {
                code |= 2;
                diff -= step;
            }
            if (diff >= step >> 1)
                code |= 1;
            predicted = next(predicted, step, code);
            index = nextIndex(index, code);
            putCode(out, outOff, i - 1, code);
        }
    }

    /** Decodes in[inOff .. inOff+38) into pcm[pcmOff .. pcmOff+160). */
    public static void decode(byte[] in, int inOff, short[] pcm, int pcmOff) {
        int predicted = (short) (((in[inOff] & 0xff) << 8) | (in[inOff + 1] & 0xff));
        int index = Math.min(in[inOff + 2] & 0xff, STEPS.length - 1);
        int[] half = new int[HALF];
        half[0] = predicted;
        for (int i = 1; i < HALF; i++) {
            int code = getCode(in, inOff, i - 1);
            predicted = next(predicted, STEPS[index], code);
            index = nextIndex(index, code);
            half[i] = predicted;
        }
        // Back to 8 kHz: each sample, then the midpoint to the next one.
        for (int i = 0; i < HALF; i++) {
            int following = (i + 1 < HALF) ? half[i + 1] : half[i];
            pcm[pcmOff + 2 * i] = (short) half[i];
            pcm[pcmOff + 2 * i + 1] = (short) ((half[i] + following) / 2);
        }
    }

    private static int next(int predicted, int step, int code) {
        int delta = step >> 2;
        if ((code & 2) != 0)
            delta += step;
        if ((code & 1) != 0)
            delta += step >> 1;
        predicted += ((code & 4) != 0) ? -delta : delta;
        return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, predicted));
    }

    private static int nextIndex(int index, int code) {
        return Math.max(0, Math.min(STEPS.length - 1, index + INDEX_ADJUST[code & 3]));
    }

    private static void putCode(byte[] frame, int off, int n, int code) {
        for (int b = 0; b < 3; b++) {
            if ((code & (4 >> b)) != 0) {
                int bit = 3 * n + b;
                frame[off + 3 + bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
        }
    }

    private static int getCode(byte[] frame, int off, int n) {
        int code = 0;
        for (int b = 0; b < 3; b++) {
            int bit = 3 * n + b;
            if ((frame[off + 3 + bit / 8] & (0x80 >> (bit % 8))) != 0)
                code |= 4 >> b;
        }
        return code;
    }
}
