/*
 * Represents a phone number or account id as a two-character code plus a number string, written as
 * "cc#number". Instances come from the constructor or the factory methods. canonicalize() then
 * rewrites them in place to a per-country digit form, and equals, hashCode and the round trip
 * through toString and valueOf depend on that form. Special codes carry ids that are not phone
 * numbers: a sub-id follows ':' and SDK ids split into app and user on '/'. Validation and
 * formatting go through libphonenumber, except for the length rules in validateNumber, and the
 * global CANONICALIZATION flag changes how canonicalization and validation behave. Static helpers
 * convert between arrays, lists, sets and strings.
 */
package mobi.normerio.lib.phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class GlobalizedNumber implements Serializable, Comparable<GlobalizedNumber> {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed width of every code: the constructor rejects any other length, and valueOf expects the
     * '#' separator at exactly this index.
     */
    public static final int COUNTRY_CODE_LEN = 2;

    /**
     * Two-character codes that mark ids which are not phone numbers. isSpecialCountryCode
     * recognizes all six, but canonicalize skips only FB, KEECHAT and SDK, so the other three
     * still have non-digits stripped.
     */
    public static final String VOICEMESSENGER_COUNTRY_CODE = "v0";
    public static final String KEECHAT_COUNTRY_CODE = "kc";
    public static final String FB_COUNTRY_CODE = "fb";
    public static final String VIDEOHOTLINK_COUNTRY_CODE = "v1";
    public static final String SDK_COUNTRY_CODE = "xy";
    public static final String OFFICIAL_ACCOUNT_CODE = "oa";

    /**
     * Global switch read by canonicalize and validateNumber. When false, canonicalize only
     * lowercases the code and validateNumber defers to GlobalizedNumberFactory. It is volatile, so
     * a change made on one thread is seen by the others.
     */
    public static volatile boolean CANONICALIZATION = true;

    /**
     * Returns the canonical "cc#number" string, or an empty string when the code has the wrong
     * length or canonicalize rejects the number; for example, "us" and "+1 650-555-1234" give
     * "us#6505551234".
     */
    public static String getGlobalizedNumber(String countryCode, String phoneNumber) {
        try {
            GlobalizedNumber gn = new GlobalizedNumber(countryCode, phoneNumber);
            gn.canonicalize();
            return gn.toString();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Unlike getGlobalizedNumber, a failure here propagates as IllegalArgumentException.
     */
    public static GlobalizedNumber newGlobalizedNumber(String cc, String number) {
        GlobalizedNumber gnGb = new GlobalizedNumber(cc, number);
        gnGb.canonicalize();
        return gnGb;
    }

    /**
     * Joins the two ids with '/', the separator that getAppId and getUserId split on. The result
     * is not canonicalized, and an appId or userId containing '/' makes isValidSdkNumber false.
     */
    public static GlobalizedNumber newSdkGnum(String appId, String userId) {
        return new GlobalizedNumber(SDK_COUNTRY_CODE, appId + "/" + userId);
    }

    /**
     * The number is kept as given; canonicalize is not called.
     */
    public static GlobalizedNumber newVideoHotLinkGnum(String phoneNumber) {
        return new GlobalizedNumber(VIDEOHOTLINK_COUNTRY_CODE, phoneNumber);
    }

    private GlobalizedNumber() {
    }

    /**
     * Only the code's length is checked. Its case is kept, and the number may be null or empty
     * until canonicalize or another method reads it.
     */
    public GlobalizedNumber(String countryCode, String phoneNumber) {
        if (countryCode == null || countryCode.length() != COUNTRY_CODE_LEN) {
            throw new IllegalArgumentException("Invalid countryCode:" + countryCode);
        }

        countryCode_ = countryCode;
        phoneNumber_ = phoneNumber;
    }

    /**
     * Parses with the uppercased code as the default region and formats the number the way it was
     * typed, keeping the raw input; if libphonenumber cannot parse it, the stored number string is
     * returned unchanged.
     */
    public String getFormattedString() {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String formatted;

        try {
            String regionIsoCode = countryCode_.toUpperCase();
            Phonenumber.PhoneNumber countryNumberProto = phoneUtil.parseAndKeepRawInput(phoneNumber_, regionIsoCode);
            formatted = phoneUtil.formatInOriginalFormat(countryNumberProto, regionIsoCode);
        } catch (NumberParseException numberParseException) {
            formatted = phoneNumber_;
        }

        return formatted;

    }

    /**
     * Serialized form read back by valueOf(String) and used by sortedStringOf; for example, code
     * "us" and number "6505551234" give "us#6505551234".
     */
    public String toString() {
        return countryCode_ + "#" + phoneNumber_;
    }

    /**
     * Case-sensitive on both parts, so "US#1" and "us#1" differ; canonicalize lowercases the code
     * so that equal numbers compare equal.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof GlobalizedNumber) {
            GlobalizedNumber ogn = (GlobalizedNumber) o;
            result = countryCode_.equals(ogn.countryCode_) && phoneNumber_.equals(ogn.phoneNumber_);
        }
        return result;
    }

    /**
     * Sum of the two hashes; it matches equals because both use the same two fields.
     */
    public int hashCode() {
        return countryCode_.hashCode() + phoneNumber_.hashCode();
    }

    /**
     * Splits "cc#number" at the fixed index, so "us#6505551234" gives code "us" and number
     * "6505551234". Input shorter than three characters makes charAt throw
     * StringIndexOutOfBoundsException, and the result is not canonicalized.
     */
    public static GlobalizedNumber valueOf(String gns) {
        // Throw an IllegalArgumentException()
        if (gns.charAt(COUNTRY_CODE_LEN) != '#') {
            throw new IllegalArgumentException("Invalid GlobalizedNumber:" + gns);
        }

        String cc = gns.substring(0, COUNTRY_CODE_LEN);
        String pn = gns.substring(COUNTRY_CODE_LEN + 1);

        return new GlobalizedNumber(cc, pn);
    }

    /**
     * Play with globalized number to preserv the leading '0's in the phone
     * number
     */
    public static GlobalizedNumber valueOf(String phoneNumberInput, GlobalizedNumber gnum) {

        // Canonicalizes the new input under the reference's code, then may pad it back with the
        // reference's leading characters. Any IllegalArgumentException from canonicalize
        // propagates.
        GlobalizedNumber newGnum = new GlobalizedNumber(gnum.countryCode_, phoneNumberInput).canonicalize();

        // FB ids skip the length comparison entirely.
        if (gnum.countryCode_.equals(FB_COUNTRY_CODE)) {
            return newGnum;
        }

        // Korean numbers of 10 or more digits are kept as canonicalized
        if (gnum.countryCode_.equalsIgnoreCase("kr") && newGnum.phoneNumber_.length() >= 10) {
            return newGnum;
        }

        // Compare phone length to roll back where leading '0' are stripped
        int numLengthDiff = gnum.phoneNumber_.length() - newGnum.phoneNumber_.length();
        // Copies the reference's first numLengthDiff characters in front of the new number. For
        // example, with reference "sg" / "0091234567" and input "+65 9123 4567", canonicalize
        // gives "91234567", the difference is 2, and the result becomes "0091234567".
        if (numLengthDiff > 0) {
            newGnum.phoneNumber_ = gnum.phoneNumber_.substring(0, numLengthDiff) + newGnum.phoneNumber_;
        }
        // An input that is longer than the reference after canonicalization is rejected; one of
        // equal length is returned as canonicalized.
        if (numLengthDiff < 0) {
            throw new IllegalArgumentException("Invalid number:" + phoneNumberInput);
        }

        return newGnum;
    }

    /**
     * Entries that fail to parse are dropped silently, so the result can be shorter than the input
     * list.
     */
    public static List<GlobalizedNumber> string2gnum(List<String> list) {
        List<GlobalizedNumber> gnums = new ArrayList<GlobalizedNumber>();
        for (String s : list) {
            try {
                gnums.add(valueOf(s));
            } catch (Exception e) {
            }
        }

        return gnums;
    }

    /**
     * Uses libphonenumber validation rather than the length rules in validateNumber, so the two
     * can disagree.
     */
    public boolean isValid() {
        return isValid(countryCode_, phoneNumber_);
    }

    /**
     * Tries every region libphonenumber supports and keeps those where the number is both possible
     * and valid. Each hit adds the lowercased main region of the parsed calling code, so regions
     * that share a calling code add the same entry repeatedly, and a code with no region adds
     * null. Parse failures are printed and skipped.
     */
    public static ArrayList<String> guessCountryCode(String phoneNumber) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        ArrayList<String> result = new ArrayList<String>();

        for (String countryCode : pnu.getSupportedRegions()) {
            try {
                if (pnu.isPossibleNumber(phoneNumber, countryCode)) {
                    Phonenumber.PhoneNumber phoneNumberProto = pnu.parse(phoneNumber, countryCode);
                    if (pnu.isValidNumberForRegion(phoneNumberProto, countryCode)) {
                        result.add(getRegionCode(phoneNumberProto.getCountryCode()));
                    }
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * FB and official-account ids pass when they are non-empty. Anything else is parsed with the
     * uppercased code as the default region, and a parse failure counts as invalid.
     */
    static boolean isValid(String countryCode, String phoneNumber) {

        if ((countryCode.equalsIgnoreCase(FB_COUNTRY_CODE) || countryCode.equalsIgnoreCase(OFFICIAL_ACCOUNT_CODE))
                && phoneNumber.length() > 0) {
            return true;
        }
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();

        try {
            Phonenumber.PhoneNumber phoneNumberProto = pnu.parse(phoneNumber, countryCode.toUpperCase());
            return pnu.isValidNumber(phoneNumberProto);
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * Returns the type's name, "NULL" when the number could not be parsed, and "DEFAULT" for any
     * type constant not listed.
     */
    public String getPhoneNumberTypeString() {
        PhoneNumberUtil.PhoneNumberType type = getPhoneNumberType();
        if (type == null)
            return "NULL";
        switch (type) {
        case FIXED_LINE:
            return "FIXED_LINE";
        case MOBILE:
            return "MOBILE";
        case FIXED_LINE_OR_MOBILE:
            return "FIXED_LINE_OR_MOBILE";
        case TOLL_FREE:
            return "TOLL_FREE";
        case PREMIUM_RATE:
            return "PREMIUM_RATE";
        case SHARED_COST:
            return "SHARED_COST";
        case VOIP:
            return "VOIP";
        case PERSONAL_NUMBER:
            return "PERSONAL_NUMBER";
        case PAGER:
            return "PAGER";
        case UAN:
            return "UAN";
        case VOICEMAIL:
            return "VOICEMAIL";
        case UNKNOWN:
            return "UNKNOWN";
        default:
            return "DEFAULT";
        }
    }

    /**
     * null means the parse failed, not that the type is unknown.
     */
    private PhoneNumberUtil.PhoneNumberType getPhoneNumberType() {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumberProto = pnu.parse(phoneNumber_, countryCode_.toUpperCase());
            return pnu.getNumberType(phoneNumberProto);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * Maps a calling code to the lowercased main region for it. libphonenumber answers "ZZ" for
     * codes it does not know, and that becomes null here; Locale.ENGLISH keeps the lowercasing
     * independent of the default locale.
     */
    public static String getRegionCode(int cc) {

        String rc = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(cc);
        if (rc.length() == 0 || rc.equals("ZZ")) {
            return null;
        } else {
            return rc.toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * A null number counts as invalid instead of throwing.
     */
    public static boolean validateNumber(GlobalizedNumber gnum) {

        if (gnum == null)
            return false;

        return validateNumber(gnum.countryCode_, gnum.phoneNumber_);
    }

    /**
     * Checks digit counts per code without changing anything, using mostly the same lengths as
     * canonicalize: "ca" is tested on its own, IT requires a leading "3" on 10 digits and "393" on
     * 12, and BR accepts 8 digits as they are. With CANONICALIZATION on, codes not listed here,
     * special ones included, always pass, and an empty or null number makes stripNonDigit throw
     * IllegalArgumentException.
     */
    public static boolean validateNumber(String countryCode, String number) {

        if (countryCode.equalsIgnoreCase(FB_COUNTRY_CODE)) {
            return number.length() > 0;
        }

        // Only a GlobalizedNumberFactoryException from throwBrokenNumber counts as invalid;
        // returning normally counts as valid.
        if (!CANONICALIZATION) {
            try {
                GlobalizedNumberFactory.throwBrokenNumber(countryCode, number);
                return true;
            } catch (GlobalizedNumberFactory.GlobalizedNumberFactoryException e) {
                return false;
            }

        }

        String digitOnly = stripNonDigit(number);
        if (countryCode.equalsIgnoreCase("us") || countryCode.equalsIgnoreCase("ca")) {
            // 10 or 11, leading is 1 for 11
            if (digitOnly.length() == 10 || (digitOnly.length() == 11 && digitOnly.charAt(0) == '1')) {

                return true;
            }
        } else if (countryCode.equalsIgnoreCase("kr")) {
            if (digitOnly.length() == 10 || digitOnly.length() == 11) {

                return true;
            } else if (digitOnly.length() == 12 && digitOnly.startsWith("82")) {

                return true;
            }
        } else if (countryCode.equalsIgnoreCase("jp")) {
            if (digitOnly.length() == 11) {
                return true;
            }
        } else if (countryCode.equalsIgnoreCase("mx")) {
            if (digitOnly.length() == 10) {
                return true;
            } else if (digitOnly.length() == 12 && digitOnly.startsWith("52")) {

                return true;
            }
        } else if (countryCode.equalsIgnoreCase("sg")) {
            if (digitOnly.length() == 8) {
                return true;
            } else if (digitOnly.length() == 10 && digitOnly.startsWith("65")) {

                return true;
            }
        } else if (countryCode.equalsIgnoreCase("es")) {
            if (digitOnly.length() == 9) {
                return true;
            } else if (digitOnly.length() == 11 && digitOnly.startsWith("34")) {

                return true;
            }
        } else if (countryCode.equalsIgnoreCase("it")) {
            if (digitOnly.length() == 10 && digitOnly.startsWith("3")) {

                return true;
            } else if (digitOnly.length() == 12 && digitOnly.startsWith("393")) {

                return true;
            }
        } else if (countryCode.equalsIgnoreCase("in")) {
            if (digitOnly.length() == 10) {
                return true;
            } else if (digitOnly.length() == 12 && digitOnly.startsWith("91")) {

                return true;
            }
        } else if (countryCode.equalsIgnoreCase("br")) {
            if (digitOnly.length() == 10) {
                return true;
            } else if (digitOnly.length() == 8) {
                return true;
            } else if (digitOnly.length() == 12 && digitOnly.startsWith("55")) {
                return true;
            }
        } else if (countryCode.equalsIgnoreCase("sa")) {
            if (digitOnly.length() == 9) {
                return true;
            } else if (digitOnly.length() == 10 && digitOnly.startsWith("0")) {
                // SA also accepts a 10-digit form that starts with '0', which canonicalize
                // shortens to 9 digits.
                return true;
            } else if (digitOnly.length() == 12 && digitOnly.startsWith("966")) {

                return true;
            }
        } else if (countryCode.equalsIgnoreCase("cn")) {
            if (digitOnly.length() == 11) {
                return true;
            } else if (digitOnly.length() == 13 && digitOnly.startsWith("86")) {

                return true;
            }
        } else {
            // Unlisted codes are not checked at all.
            return true;
        }

        return false;
    }

    /**
     * Rejects only null and empty input; the content is not inspected.
     */
    public static boolean sanityCheckNumber(String number) {
        return number != null && number.length() > 0;
    }

    public static boolean sanityCheckCountryCode(String cc) {
        return cc != null && cc.length() == COUNTRY_CODE_LEN;
    }

    /**
     * Rewrites this instance in place and returns it for chaining. Lowercasing runs first, so
     * every later comparison is effectively case-insensitive and equals sees a uniform code. FB,
     * KEECHAT and SDK ids, and every id while CANONICALIZATION is off, keep their number
     * untouched, so characters such as '/' in SDK ids survive. A rejected number throws
     * IllegalArgumentException after the code has already been lowercased and the number already
     * stripped.
     */
    public GlobalizedNumber canonicalize() {
        countryCode_ = countryCode_.toLowerCase(Locale.ENGLISH);

        if (countryCode_.equals(FB_COUNTRY_CODE)) {
            return this;
        }

        if (!CANONICALIZATION) {
            return this;
        }

        if (isKeeChat() || isSDK()) {
            return this;
        }

        // Throws IllegalArgumentException for an empty number before any country rule runs.
        phoneNumber_ = stripNonDigit(phoneNumber_);

        // Canadian numbers are stored under "us", so the same digits under either code end up
        // equal.
        if (countryCode_.equals("ca")) {
            countryCode_ = "us";
        }

        if (countryCode_.equals("us") || countryCode_.equals("ca")) {
            // Seven-digit local numbers pass too; an 11-digit number loses its leading '1', so "+1
            // (650) 555-1234" becomes "6505551234".
            if (phoneNumber_.length() == 10 || phoneNumber_.length() == 7) {

                return this;
            } else if (phoneNumber_.length() == 11 && phoneNumber_.charAt(0) == '1') {

                phoneNumber_ = phoneNumber_.substring(1);
                return this;
            }
            else {
                throw new IllegalArgumentException("Invalid US/CA number:" + phoneNumber_);
            }
        } else if (countryCode_.equals("gb")) {
            // Fewer than ten digits are rejected; longer input such as "442079460000" keeps
            // "2079460000".
            if (phoneNumber_.length() < 10) {
                throw new IllegalArgumentException("Invalid GB number:" + phoneNumber_);
            }
            // Keep the last 10 digits, dropping any leading prefix
            phoneNumber_ = phoneNumber_.substring(phoneNumber_.length() - 10);
            return this;
        } else if (countryCode_.equals("kr")) {
            // 10 and 11 digits pass unchanged; 12 digits starting with "82" swap that prefix for
            // '0', so "821012345678" becomes "01012345678". replaceFirst takes a regex, here just
            // plain digits, and startsWith guarantees that the first match is at the start.
            if (phoneNumber_.length() == 10) {

                return this;
            } else if (phoneNumber_.length() == 11) {

                return this;
            }
            else if (phoneNumber_.length() == 12 && phoneNumber_.startsWith("82")) {
                phoneNumber_ = phoneNumber_.replaceFirst("82", "0");
                return this;
            } else
                throw new IllegalArgumentException("Invalid KR number:" + phoneNumber_);
        } else if (countryCode_.equals("mx")) {
            // Each remaining country keeps its national length as it is and strips its
            // calling-code prefix from the longer form, so MX "525512345678" becomes "5512345678";
            // any other length throws.
            if (phoneNumber_.length() == 10) {
                return this;
            } else if (phoneNumber_.length() == 12 && phoneNumber_.startsWith("52")) {
                phoneNumber_ = phoneNumber_.replaceFirst("52", "");
                return this;
            } else {

                throw new IllegalArgumentException("Invalid MX number:" + phoneNumber_);
            }
        } else if (countryCode_.equals("sg")) {
            if (phoneNumber_.length() == 8) {
                return this;
            } else if (phoneNumber_.length() == 10 && phoneNumber_.startsWith("65")) {

                phoneNumber_ = phoneNumber_.replaceFirst("65", "");
                return this;
            } else {

                throw new IllegalArgumentException("Invalid SG number:" + phoneNumber_);
            }
        } else if (countryCode_.equals("es")) {
            if (phoneNumber_.length() == 9) {
                return this;
            } else if (phoneNumber_.length() == 11 && phoneNumber_.startsWith("34")) {

                phoneNumber_ = phoneNumber_.replaceFirst("34", "");
                return this;
            } else {

                throw new IllegalArgumentException("Invalid ES number:" + phoneNumber_);
            }
        } else if (countryCode_.equals("it")) {
            if (phoneNumber_.length() == 10) {
                return this;
            } else if (phoneNumber_.length() == 12 && phoneNumber_.startsWith("39")) {

                phoneNumber_ = phoneNumber_.replaceFirst("39", "");
                return this;
            } else {

                throw new IllegalArgumentException("Invalid IT number:" + phoneNumber_);
            }
        } else if (countryCode_.equals("in")) {
            if (phoneNumber_.length() == 10) {
                return this;
            } else if (phoneNumber_.length() == 12 && phoneNumber_.startsWith("91")) {

                phoneNumber_ = phoneNumber_.replaceFirst("91", "");
                return this;
            } else {

                throw new IllegalArgumentException("Invalid IN number:" + phoneNumber_);
            }
        } else if (countryCode_.equals("br")) {
            if (phoneNumber_.length() == 10) {
                return this;
            } else if (phoneNumber_.length() == 8) {
                // An 8-digit BR number gets "11" in front, which brings it to the stored 10-digit
                // length.
                phoneNumber_ = "11" + phoneNumber_;
                return this;
            } else if (phoneNumber_.length() == 12 && phoneNumber_.startsWith("55")) {

                phoneNumber_ = phoneNumber_.replaceFirst("55", "");
                return this;
            } else {

                throw new IllegalArgumentException("Invalid BR number:" + phoneNumber_);
            }
        } else if (countryCode_.equals("sa")) {
            if (phoneNumber_.length() == 9) {
                return this;
            } else if (phoneNumber_.length() == 10 && phoneNumber_.startsWith("0")) {
                // The leading '0' is dropped, so "0512345678" becomes "512345678".
                phoneNumber_ = phoneNumber_.replaceFirst("0", "");

                return this;
            } else if (phoneNumber_.length() == 12 && phoneNumber_.startsWith("966")) {

                phoneNumber_ = phoneNumber_.replaceFirst("966", "");
                return this;
            } else {

                throw new IllegalArgumentException("Invalid SA number:" + phoneNumber_);
            }
        } else if (countryCode_.equals("cn")) {
            if (phoneNumber_.length() == 11) {
                return this;
            } else if (phoneNumber_.length() == 13 && phoneNumber_.startsWith("86")) {

                phoneNumber_ = phoneNumber_.replaceFirst("86", "");
                return this;
            } else {

                throw new IllegalArgumentException("Invalid CN number:" + phoneNumber_);
            }
        } else {
            // Codes without a rule, including VIDEOHOTLINK, VOICEMESSENGER and official-account
            // ids, keep their stripped digits as they are.
            return this;
        }
    }

    /**
     * Keeps only the ASCII digits 0-9 through the precompiled pattern, so "+1 (650) 555-1234"
     * gives "16505551234". Null or empty input throws IllegalArgumentException, while input with
     * no digits returns an empty string.
     */
    public static String stripNonDigit(String number) {
        if (number == null || number.length() == 0)
            throw new IllegalArgumentException("Empty number in GlobalizedNumber");

        return nonDigitPattern_.matcher(number).replaceAll("");
    }

    /**
     * Same contract as stripNonDigit without a regular expression, but Character.isDigit also
     * keeps non-ASCII Unicode digits, so the two can return different results for such input.
     */
    static String stripNonDigitJavame(String number) {

        if (number == null || number.length() == 0)
            throw new IllegalArgumentException("Empty number in GlobalizedNumber");

        // i advances only when a digit is kept, because removing a character shifts the next one
        // into position i.
        for (int i = 0; i < number.length();) {
            if (!Character.isDigit(number.charAt(i))) {
                number = number.substring(0, i) + number.substring(i + 1, number.length());
            } else
                i++;
        }

        return number;
    }

    /**
     * True when the lengths match and each element of arr1 equals some element of arr2. A null
     * element in arr1 throws inside the try and is reported as false, but a null array throws
     * before the try.
     */
    public static boolean compareIgnoreOrder(GlobalizedNumber[] arr1, GlobalizedNumber[] arr2) {

        if (arr1.length != arr2.length)
            return false;

        try {
            int equalCount = 0;
            // for each element in arr1, check if they
            // all exist in arr2
            for (int i = 0; i < arr1.length; i++) {
                GlobalizedNumber g1 = arr1[i];

                int j;
                for (j = 0; j < arr2.length; j++) {
                    if (g1.equals(arr2[j])) {
                        equalCount++;
                        break;
                    }
                }

            }

            if (equalCount != arr1.length)
                return false;
            else
                return true;

        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Only FB ids change: the part before a ':' sub-id is kept in place, so "12345:2" becomes
     * "12345", and more than one ':' throws IllegalArgumentException.
     */
    public GlobalizedNumber generalizeFbId() {
        if (!countryCode_.equals(FB_COUNTRY_CODE)) {
            return this;
        }

        // In case ever existed subid is given
        String[] list = phoneNumber_.split(":");

        if (list.length > 2) {
            throw new IllegalArgumentException("Invalid FB ID:" + phoneNumber_);
        }

        phoneNumber_ = list[0];
        return this;
    }

    /**
     * True only for exactly one ':' with text after it; split drops trailing empty strings, so
     * "12345:" has no sub-id. It applies to any code, not just FB.
     */
    public boolean hasSubId() {
        String[] list = phoneNumber_.split(":");

        if (list.length > 2) {
            throw new IllegalArgumentException("Invalid ID:" + phoneNumber_);
        }

        return list.length == 2;

    }

    public boolean isFb() {
        return countryCode_.equals(FB_COUNTRY_CODE);
    }

    public boolean isKeeChat() {
        return countryCode_.equals(KEECHAT_COUNTRY_CODE);
    }

    public boolean isOfficialAccount() {
        return countryCode_.equals(OFFICIAL_ACCOUNT_CODE);
    }

    public boolean isKeeChatOrVariant() {
        return isKeeChatOrVariant(countryCode_);
    }

    /**
     * Case-sensitive, unlike isSpecialCountryCode, so "KC" does not match.
     */
    public static boolean isKeeChatOrVariant(String countryCode) {
        return countryCode.equals(KEECHAT_COUNTRY_CODE) || 
                countryCode.equals(VOICEMESSENGER_COUNTRY_CODE);
    }

    public boolean isSDK() {
        return countryCode_.equals(SDK_COUNTRY_CODE);
    }

    /**
     * Valid when splitting on '/' yields exactly two parts: "app/user" passes, while "app/user/x"
     * and "app/" do not.
     */
    public boolean isValidSdkNumber() {
        String[] str = phoneNumber_.split("\\/");
        if (null == str) {
            return false;
        }

        return (2 == str.length) ? true : false;
    }

    /**
     * null for non-SDK or malformed SDK ids; otherwise the text before '/'.
     */
    public String getAppId() {
        if (false == isSDK()) {
            return null;
        }

        if (false == isValidSdkNumber()) {
            return null;
        }

        String[] appId = phoneNumber_.split("\\/");
        return appId[0];
    }

    /**
     * Non-SDK ids return the whole number string, SDK ids return the text after '/', and malformed
     * SDK ids return null.
     */
    public String getUserId() {

        if (false == isSDK()) {
            return phoneNumber_;
        }

        if (false == isValidSdkNumber()) {
            return null;
        }

        String[] uid = phoneNumber_.split("\\/");
        return uid[1];
    }

    /**
     * Always returns a new instance with any ':' sub-id removed. The copy is not canonicalized,
     * and more than one ':' throws IllegalArgumentException.
     */
    public GlobalizedNumber generateGeneric() {
        if (!hasSubId()) {
            return new GlobalizedNumber(countryCode_, phoneNumber_);
        }

        return new GlobalizedNumber(countryCode_, getPhoneNumberNoSubId());
    }

    public String getPhoneNumberNoSubId() {
        String[] list = phoneNumber_.split(":");

        if (list.length > 2) {
            throw new IllegalArgumentException("Invalid ID:" + phoneNumber_);
        }

        return list[0];
    }

    /**
     * Filled lazily by getSubId from the part after ':'.
     */
    public String subId_;

    /**
     * Returns an empty string when there is no sub-id; otherwise the parsed value is cached in
     * subId_ after the first call.
     */
    public String getSubId() {
        if (!hasSubId()) {
            return "";
        }

        if (subId_ == null) {
            String[] list = phoneNumber_.split(":");
            subId_ = list[1];
        }
        return subId_;
    }

    /**
     * Public and mutable: canonicalize, generalizeFbId and valueOf(String, GlobalizedNumber)
     * rewrite these in place. That changes the equals and hashCode results of an instance already
     * stored in a hash set or map.
     */
    public String countryCode_;
    public String phoneNumber_;

    /**
     * Matches any single character other than the ASCII digits 0-9.
     */
    private static final Pattern nonDigitPattern_ = Pattern.compile("[^0-9]");

    /**
     * Returns a new instance with the same two strings; the cached subId_ is not carried over.
     */
    @Override
    public GlobalizedNumber clone() {
        return new GlobalizedNumber(countryCode_, phoneNumber_);
    }

    /**
     * Orders by code, then by number, both ignoring case, so it returns 0 for "US#1" and "us#1",
     * which equals treats as different.
     */
    @Override
    public int compareTo(GlobalizedNumber another) {

        int ccCompare = this.countryCode_.compareToIgnoreCase(another.countryCode_);
        if (ccCompare == 0) {
            return this.phoneNumber_.compareToIgnoreCase(another.phoneNumber_);
        } else {
            return ccCompare;
        }
    }

    /**
     * Sorts the "cc#number" strings lexicographically and joins them the way Arrays.toString does,
     * for example "[kr#01012345678, us#6505551234]"; parseSortedString reads that form back.
     */
    public static String sortedStringOf(List<GlobalizedNumber> list) {
        String[] array = new String[list.size()];
        int index = 0;
        for (GlobalizedNumber item : list) {
            array[index++] = item.toString();
        }

        Arrays.sort(array);

        return Arrays.toString(array);
    }

    /**
     * Removes the brackets and every space, including any inside a number, then splits on commas.
     * An empty list's "[]" leaves one empty entry, which makes valueOf throw
     * StringIndexOutOfBoundsException, and malformed entries also throw.
     */
    public static List<GlobalizedNumber> parseSortedString(String str) {
        String[] arrStr = str.replace("[", "").replace("]", "").replace(" ", "").split(",");

        List<GlobalizedNumber> list = new ArrayList<GlobalizedNumber>();
        for (String item : arrStr) {
            list.add(valueOf(item));
        }

        return list;
    }

    /**
     * Case-insensitive test against all six special codes.
     */
    static boolean isSpecialCountryCode(String cc) {
        return (cc.equalsIgnoreCase(FB_COUNTRY_CODE) || cc.equalsIgnoreCase(KEECHAT_COUNTRY_CODE)
                || cc.equalsIgnoreCase(VIDEOHOTLINK_COUNTRY_CODE)
                || cc.equalsIgnoreCase(VOICEMESSENGER_COUNTRY_CODE) || cc.equalsIgnoreCase(SDK_COUNTRY_CODE) || cc
                .equalsIgnoreCase(OFFICIAL_ACCOUNT_CODE));
    }

    /**
     * Each string goes through valueOf, so one malformed entry makes the whole call throw; the
     * resulting numbers are not canonicalized.
     */
    public static GlobalizedNumber[] unsorttedArrayFromStringList(List<String> list) {
        GlobalizedNumber[] gnums = new GlobalizedNumber[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            GlobalizedNumber gnum = GlobalizedNumber.valueOf(list.get(i));
            if (null != gnum)
                gnums[i] = gnum;
        }
        return gnums;
    }

    public static GlobalizedNumber[] unsorttedArrayFromList(List<GlobalizedNumber> list) {
        GlobalizedNumber[] gnums = new GlobalizedNumber[list.size()];
        list.toArray(gnums);
        return gnums;
    }

    /**
     * The array follows the set's iteration order, and a malformed entry throws as in the list
     * version.
     */
    public static GlobalizedNumber[] unsorttedArrayFromStringSet(Set<String> set) {
        GlobalizedNumber[] gnums = new GlobalizedNumber[set.size()];
        int i = 0;
        for (String s : set) {
            GlobalizedNumber gnum = GlobalizedNumber.valueOf(s);
            if (null != gnum)
                gnums[i++] = gnum;
        }
        return gnums;
    }

    /**
     * null slots are skipped, so the list can be shorter than the array.
     */
    public static List<String> stringListFromArray(GlobalizedNumber[] array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length; ++i) {
            if (null != array[i])
                list.add(array[i].toString());
        }
        return list;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the array: writes go through to the array,
     * and add or remove throw UnsupportedOperationException.
     */
    public static List<GlobalizedNumber> listFromArray(GlobalizedNumber[] array) {
        return Arrays.asList(array);
    }

    /**
     * Duplicate strings collapse, and null slots are skipped.
     */
    public static Set<String> stringSetFromArray(GlobalizedNumber[] array) {
        return new HashSet<String>(GlobalizedNumber.stringListFromArray(array));
    }

    /**
     * Deduplicates through equals and hashCode, so it is case-sensitive; a null slot is added as a
     * null element.
     */
    public static Set<GlobalizedNumber> setFromArray(GlobalizedNumber[] array) {
        Set<GlobalizedNumber> set = new HashSet<GlobalizedNumber>();
        Collections.addAll(set, array);

        return set;
    }

    /**
     * A null element in the set is skipped, leaving a null slot at the end of the array.
     */
    public static GlobalizedNumber[] unsorttedArrayFromSet(Set<GlobalizedNumber> set) {
        GlobalizedNumber[] gnums = new GlobalizedNumber[set.size()];
        int i = 0;
        for (GlobalizedNumber gn : set) {
            if (null != gn)
                gnums[i++] = gn;
        }
        return gnums;
    }

}
