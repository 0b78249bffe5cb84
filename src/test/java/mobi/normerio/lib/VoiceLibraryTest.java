/*
 * Plain JUnit tests, with no Robolectric runner, of GlobalizedNumber parsing, canonical form and
 * validation, of FastRandom ranges, and of vibrate before init.
 */
package mobi.normerio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mobi.normerio.lib.audio.TiklSounds;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.phone.GlobalizedNumberFactory;
import mobi.normerio.lib.util.FastRandom;

import org.junit.Test;

public class VoiceLibraryTest {

	@Test
	public void globalizedNumbersParseCanonicalizeAndValidate() {
		// The SDK's own ids (VoiceManager.createGnum) stay as given, canonical or not
		GlobalizedNumber me = GlobalizedNumberFactory.unverifiedInstance("xy", "app/bob:tab");
		// The canonical form is the country code, '#', then the id.
		assertEquals("xy#app/bob:tab", me.canonicalize().toString());
		assertEquals(me, GlobalizedNumber.valueOf("xy#app/bob:tab"));
		assertEquals("tab", me.getSubId());

		// Phone numbers are reduced to their national digits; Canada is stored under "us"
		assertEquals("us#4165550199", GlobalizedNumber.getGlobalizedNumber("CA", "+1 (416) 555-0199"));
		assertEquals("kr#01012345678", GlobalizedNumber.getGlobalizedNumber("kr", "+82 10-1234-5678"));
		assertEquals("br#1112345678", GlobalizedNumber.getGlobalizedNumber("br", "1234-5678"));
		// A number too short to canonicalise gives an empty string rather than an exception.
		assertEquals("", GlobalizedNumber.getGlobalizedNumber("us", "555-12"));
		// Leading digits canonicalisation strips are taken back from the stored number
		assertEquals("de#00812345678", GlobalizedNumber.valueOf("812345678", new GlobalizedNumber("de", "00812345678")).toString());
		try {
			GlobalizedNumber.valueOf("us4165550199");
			// Reached only if valueOf accepted the string without throwing.
			fail("no '#' after the country code");
		} catch (IllegalArgumentException expected) {
		}

		// Canonical validation counts digits; with canonicalisation off the factory decides, through
		// libphonenumber for phone numbers (area code 123 does not exist) and by presence for ids
		assertTrue(GlobalizedNumber.validateNumber("us", "123-456-7890"));
		// CANONICALIZATION is a static switch; the finally block turns it back on even when an
		// assertion fails, so later tests see canonical mode.
		GlobalizedNumber.CANONICALIZATION = false;
		try {
			assertTrue(GlobalizedNumber.validateNumber("us", "650-253-0000"));
			assertFalse(GlobalizedNumber.validateNumber("us", "123-456-7890"));
			assertTrue(GlobalizedNumber.validateNumber(me));
			assertFalse(GlobalizedNumber.validateNumber("xy", ""));
		} finally {
			GlobalizedNumber.CANONICALIZATION = true;
		}
	}

	@Test
	public void rangedRandomsStayInRangeAndVibrateWaitsForInit() {
		// About half the raw xor-shift values are negative
		FastRandom random = new FastRandom(12345);
		for (int i = 0; i < 1000; i++) {
			// 1000 draws, each checked to lie within 1 and 6 inclusive.
			long n = random.rand(1, 6);
			assertTrue("rand(1, 6) gave " + n, n >= 1 && n <= 6);
		}
		// Before initSounds there is no vibrator to use, and no crash
		TiklSounds.getInstance().vibrate();
	}
}
