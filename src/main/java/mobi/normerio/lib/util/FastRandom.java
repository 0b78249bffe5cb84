/*
 * Xorshift pseudo-random generator whose state is a single long seed, advanced by three
 * shift-and-xor steps on each draw. A seed of zero is swapped for System.nanoTime, because an
 * all-zero state would stay zero forever. Range helpers map raw draws into an inclusive long range
 * or a scaled float range.
 */
package mobi.normerio.lib.util;

public class FastRandom {
	private long seed;

	public FastRandom() {
		seed = System.nanoTime();
	}

	public FastRandom(long seed) {
		this.seed = seed == 0 ? System.nanoTime() : seed;
	}

	private long rand() {
		seed ^= (seed << 13);
		seed ^= (seed >>> 7);
		seed ^= (seed << 17);
		return seed;
	}

	public long rand(long from, long to) {
		if (from > to)
			return rand(to, from);
		if (from == to)
			return from;
		// Shifting right clears the sign bit, so the modulo result is non-negative. Example:
		// from=3 and to=5 give a span of 3, so the result lies in 3 to 5 inclusive.
		return (rand() >>> 1) % (to + 1 - from) + from;
	}

	public float randf(float from, float to, int scale) {
		if (from == to)
			return from;
		float n = scale;
		// Scales the bounds to ints, draws in that range and divides back. Example: 0.5 to 1.5
		// with scale 10 becomes rand(5, 15) / 10, which yields 0.5 to 1.5 in steps of 0.1.
		return rand((int) (from * n), (int) (to * n))/ n;
	}

	public long getSeed() {
		return seed;
	}
	
	public void setSeed(long s) {
		seed = s == 0 ? System.nanoTime() : s;
	}
}
