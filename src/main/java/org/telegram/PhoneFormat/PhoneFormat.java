/*
 * Turns a number in any written form into the international display form, splitting off the
 * calling code by comparing the digits with the country list.
 */
package org.telegram.PhoneFormat;

import org.telegram.ui.CountrySelectActivity;

/** Writes a phone number in international form: "+", the country's calling code, a space, the national number. */
public class PhoneFormat {

    private static final PhoneFormat Instance = new PhoneFormat();

    public static PhoneFormat getInstance() {
        return Instance;
    }

    /** The digits of a number ("+" and any other signs dropped). */
    public static String stripExceptNumbers(String str) {
        StringBuilder res = new StringBuilder();
        // A null string gives "", as does a string with no digits.
        for (int i = 0; str != null && i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                res.append(c);
            }
        }
        return res.toString();
    }

    /** "+8613800000003" gives "+86 13800000003": the longest known calling code is split off. */
    public String format(String orig) {
        String digits = stripExceptNumbers(orig);
        if (digits.length() == 0) {
            // With nothing to format, the input comes back unchanged, null included.
            return orig;
        }
        String code = null;
        for (CountrySelectActivity.Country country : CountrySelectActivity.getCountries()) {
            // Only a code shorter than the digits qualifies, so a number that is just a code, such
            // as "44", is not split. Among matches the longer code wins: with 1 and 1242 both
            // listed, "12425550100" takes 1242.
            if (digits.startsWith(country.code) && digits.length() > country.code.length()
                    && (code == null || country.code.length() > code.length())) {
                code = country.code;
            }
        }
        // When no code matches, the digits only get a "+" in front, with no space.
        return code == null ? "+" + digits : "+" + code + " " + digits.substring(code.length());
    }
}
