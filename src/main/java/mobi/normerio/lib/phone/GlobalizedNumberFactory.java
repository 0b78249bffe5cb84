/*
 * unverifiedInstance wraps any code and number as given. throwBrokenNumber is the gate callers use
 * before they trust one: it throws an exception whose message holds the code and number joined by
 * "#".
 */
package mobi.normerio.lib.phone;

/**
 * Builds and checks GlobalizedNumbers.
 */
public class GlobalizedNumberFactory {

	public static class GlobalizedNumberFactoryException extends Exception {
		/**
		 * Fixed so the serialised form stays stable.
		 */
		private static final long serialVersionUID = 1L;

		public GlobalizedNumberFactoryException(String message) {
			super(message);
		}
	}

	/**
	 * The number as given, neither validated nor canonicalized (e.g. an SDK id "xy", "app/bob:tab").
	 */
	public static GlobalizedNumber unverifiedInstance(String cc, String number) {
		return new GlobalizedNumber(cc, number);
	}

	/**
	 * Throws unless the number is usable: a two-letter code and a non-empty number, and for phone
	 * numbers (not the special codes, whose numbers are ids) one libphonenumber takes as valid.
	 */
	public static void throwBrokenNumber(String cc, String number) throws GlobalizedNumberFactoryException {
		// The structural checks come first, so the validity check only ever sees a well-formed
		// code and number.
		if (!GlobalizedNumber.sanityCheckCountryCode(cc) || !GlobalizedNumber.sanityCheckNumber(number)) {
			throw new GlobalizedNumberFactoryException("Broken number:" + cc + "#" + number);
		}
		// Example: a special code with a non-empty id passes here. An ordinary code whose number
		// fails the validity check throws "Invalid number:".
		if (!GlobalizedNumber.isSpecialCountryCode(cc) && !GlobalizedNumber.isValid(cc, number)) {
			throw new GlobalizedNumberFactoryException("Invalid number:" + cc + "#" + number);
		}
	}
}
