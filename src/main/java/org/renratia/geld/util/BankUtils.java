package org.renratia.geld.util;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Utility methods for dealing with bank specific things like logos.
 */
public final class BankUtils {

    /**
     * Utility holder with only static members, so it is never instantiated.
     */
    private BankUtils() {
        // Prevent instantiation
    }

    /**
     * Get the logo for a bank. Looks at the bank's name to try and determine
     * which bank it is.
     * 
     * @param bankName
     *            The name of the bank.
     * @param verticalSize
     *            The desired size of the logo, expressed as the size of the
     *            vertical dimension of the logo, in pixels. Must be one of the
     *            following values: 8, 12, 16, 32
     * @return The logo if one could be found, and otherwise <code>null</code>.
     */
    public static ImageIcon getIcon(String bankName, int verticalSize) {
        // A null or blank name returns null before any lookup, so an unsupported verticalSize is
        // not rejected in that case.
        if ((bankName == null) || (bankName.trim().length() == 0)) {
            return null;
        }
        // Names are compared upper-cased with plain spaces removed, so "abn amro" and "ABN AMRO"
        // both become "ABNAMRO". Only the space character is removed. Tabs, dots and dashes stay,
        // so "ABN-AMRO" matches no key.
        bankName = bankName.toUpperCase().replace(" ", "");
        // HashMap iteration order is unspecified, and the first matching key wins. No key is
        // currently a prefix of another. Adding one that is, such as "ABN" beside "ABNAMRO", would
        // make the result depend on hash order.
        for (Map.Entry<String, ImageIcon[]> entry: ICONS.entrySet()) {
            // This is a prefix match. Any name that starts with a key's letters after normalising
            // matches, for example "ING Bank" becomes "INGBANK" and matches "ING".
            if (bankName.startsWith(entry.getKey())) {
                // Each size maps to an index in the array built in the static block: 8 to 0, 12 to
                // 1, 16 to 2 and 32 to 3. A new size needs a case here and an array slot in the
                // same position for every bank.
                switch (verticalSize) {
                case 8:
                    return entry.getValue()[0];
                case 12:
                    return entry.getValue()[1];
                case 16:
                    return entry.getValue()[2];
                case 32:
                    return entry.getValue()[3];
                default:
                    // An unsupported size only throws once a bank has matched. For unknown names
                    // the method returns null for any size.
                    throw new IllegalArgumentException();
                }
            }
        }
        // No key is a prefix of the normalised name.
        return null;
    }
    
    /**
     * The postbank icon, 8 pixels high.
     */
    public static final ImageIcon ICON_POSTBANK_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/postbank_8.png"));

    /**
     * The postbank icon, 12 pixels high.
     */
    public static final ImageIcon ICON_POSTBANK_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/postbank_12.png"));

    /**
     * The postbank icon, 16 pixels high.
     */
    public static final ImageIcon ICON_POSTBANK_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/postbank_16.png"));

    /**
     * The postbank icon, 32 pixels high.
     */
    public static final ImageIcon ICON_POSTBANK_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/postbank_32.png"));

    /**
     * The ABN AMRO icon, 8 pixels high.
     */
    public static final ImageIcon ICON_ABN_AMRO_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/abnamro_8.png"));

    /**
     * The ABN AMRO icon, 12 pixels high.
     */
    public static final ImageIcon ICON_ABN_AMRO_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/abnamro_12.png"));

    /**
     * The ABN AMRO icon, 16 pixels high.
     */
    public static final ImageIcon ICON_ABN_AMRO_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/abnamro_16.png"));

    /**
     * The ABN AMRO icon, 32 pixels high.
     */
    public static final ImageIcon ICON_ABN_AMRO_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/abnamro_32.png"));

    /**
     * The ASN Bank icon, 8 pixels high.
     */
    public static final ImageIcon ICON_ASN_BANK_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/asnbank_8.png"));

    /**
     * The ASN Bank icon, 12 pixels high.
     */
    public static final ImageIcon ICON_ASN_BANK_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/asnbank_12.png"));

    /**
     * The ASN Bank icon, 16 pixels high.
     */
    public static final ImageIcon ICON_ASN_BANK_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/asnbank_16.png"));

    /**
     * The ASN Bank icon, 32 pixels high.
     */
    public static final ImageIcon ICON_ASN_BANK_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/asnbank_32.png"));

    /**
     * The Credit Europe Bank icon, 8 pixels high.
     */
    public static final ImageIcon ICON_CREDIT_EUROPE_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/crediteurope_8.png"));

    /**
     * The Credit Europe Bank icon, 12 pixels high.
     */
    public static final ImageIcon ICON_CREDIT_EUROPE_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/crediteurope_12.png"));

    /**
     * The Credit Europe Bank icon, 16 pixels high.
     */
    public static final ImageIcon ICON_CREDIT_EUROPE_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/crediteurope_16.png"));

    /**
     * The Credit Europe Bank icon, 32 pixels high.
     */
    public static final ImageIcon ICON_CREDIT_EUROPE_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/crediteurope_32.png"));

    /**
     * The DSB Bank icon, 8 pixels high.
     */
    public static final ImageIcon ICON_DSB_BANK_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/dsbbank_8.png"));

    /**
     * The DSB Bank icon, 12 pixels high.
     */
    public static final ImageIcon ICON_DSB_BANK_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/dsbbank_12.png"));

    /**
     * The DSB Bank icon, 16 pixels high.
     */
    public static final ImageIcon ICON_DSB_BANK_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/dsbbank_16.png"));

    /**
     * The DSB Bank icon, 32 pixels high.
     */
    public static final ImageIcon ICON_DSB_BANK_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/dsbbank_32.png"));

    /**
     * The Fortis icon, 8 pixels high.
     */
    public static final ImageIcon ICON_FORTIS_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/fortis_8.png"));

    /**
     * The Fortis icon, 12 pixels high.
     */
    public static final ImageIcon ICON_FORTIS_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/fortis_12.png"));

    /**
     * The Fortis icon, 16 pixels high.
     */
    public static final ImageIcon ICON_FORTIS_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/fortis_16.png"));

    /**
     * The Fortis icon, 32 pixels high.
     */
    public static final ImageIcon ICON_FORTIS_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/fortis_32.png"));

    /**
     * The ING icon, 8 pixels high.
     */
    public static final ImageIcon ICON_ING_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/ing_8.png"));

    /**
     * The ING icon, 12 pixels high.
     */
    public static final ImageIcon ICON_ING_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/ing_12.png"));

    /**
     * The ING icon, 16 pixels high.
     */
    public static final ImageIcon ICON_ING_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/ing_16.png"));

    /**
     * The ING icon, 32 pixels high.
     */
    public static final ImageIcon ICON_ING_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/ing_32.png"));

    /**
     * The SNS Bank icon, 8 pixels high.
     */
    public static final ImageIcon ICON_SNS_BANK_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/snsbank_8.png"));

    /**
     * The SNS Bank icon, 12 pixels high.
     */
    public static final ImageIcon ICON_SNS_BANK_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/snsbank_12.png"));

    /**
     * The SNS Bank icon, 16 pixels high.
     */
    public static final ImageIcon ICON_SNS_BANK_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/snsbank_16.png"));

    /**
     * The SNS Bank icon, 32 pixels high.
     */
    public static final ImageIcon ICON_SNS_BANK_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/snsbank_32.png"));

    /**
     * The Triodos icon, 8 pixels high.
     */
    public static final ImageIcon ICON_TRIODOS_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/triodos_8.png"));

    /**
     * The Triodos icon, 12 pixels high.
     */
    public static final ImageIcon ICON_TRIODOS_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/triodos_12.png"));

    /**
     * The Triodos icon, 16 pixels high.
     */
    public static final ImageIcon ICON_TRIODOS_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/triodos_16.png"));

    /**
     * The Triodos icon, 32 pixels high.
     */
    public static final ImageIcon ICON_TRIODOS_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/triodos_32.png"));

    /**
     * The Rabobank icon, 8 pixels high.
     */
    public static final ImageIcon ICON_RABOBANK_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/rabobank_8.png"));

    /**
     * The Rabobank icon, 12 pixels high.
     */
    public static final ImageIcon ICON_RABOBANK_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/rabobank_12.png"));

    /**
     * The Rabobank icon, 16 pixels high.
     */
    public static final ImageIcon ICON_RABOBANK_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/rabobank_16.png"));

    /**
     * The Rabobank icon, 32 pixels high.
     */
    public static final ImageIcon ICON_RABOBANK_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/rabobank_32.png"));

    /**
     * The Mastercard icon, 8 pixels high.
     */
    public static final ImageIcon ICON_MASTERCARD_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/mastercard_8.png"));

    /**
     * The Mastercard icon, 12 pixels high.
     */
    public static final ImageIcon ICON_MASTERCARD_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/mastercard_12.png"));

    /**
     * The Mastercard icon, 16 pixels high.
     */
    public static final ImageIcon ICON_MASTERCARD_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/mastercard_16.png"));

    /**
     * The Mastercard icon, 32 pixels high.
     */
    public static final ImageIcon ICON_MASTERCARD_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/mastercard_32.png"));

    /**
     * The American Express icon, 8 pixels high.
     */
    public static final ImageIcon ICON_AMEX_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/amex_8.png"));

    /**
     * The American Express icon, 12 pixels high.
     */
    public static final ImageIcon ICON_AMEX_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/amex_12.png"));

    /**
     * The American Express icon, 16 pixels high.
     */
    public static final ImageIcon ICON_AMEX_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/amex_16.png"));

    /**
     * The American Express icon, 32 pixels high.
     */
    public static final ImageIcon ICON_AMEX_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/amex_32.png"));

    /**
     * The Visa icon, 8 pixels high.
     */
    public static final ImageIcon ICON_VISA_8 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/visa_8.png"));

    /**
     * The Visa icon, 12 pixels high.
     */
    public static final ImageIcon ICON_VISA_12 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/visa_12.png"));

    /**
     * The Visa icon, 16 pixels high.
     */
    public static final ImageIcon ICON_VISA_16 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/visa_16.png"));

    /**
     * The Visa icon, 32 pixels high.
     */
    public static final ImageIcon ICON_VISA_32 = new ImageIcon(AccountUtils.class.getResource("/org/renratia/geld/resources/visa_32.png"));

    /**
     * Declared after all ICON_ constants on purpose. Static initialisers run in source order, and
     * the static block below reads those constants, so they must be assigned before it runs.
     * Filled only in the static block and afterwards only read.
     */
    private static final Map<String, ImageIcon[]> ICONS = new HashMap<String, ImageIcon[]>();

    static {
        // Each array must list the 8, 12, 16 and 32 pixel icons in that order, matching the
        // indices in getIcon. Keys must already be upper-case with no spaces, or no normalised
        // name can match them. All icons load from absolute classpath paths when this class is
        // initialised, so AccountUtils.class only supplies the class loader.
        ICONS.put("POSTBANK", new ImageIcon[] {ICON_POSTBANK_8, ICON_POSTBANK_12, ICON_POSTBANK_16, ICON_POSTBANK_32});
        ICONS.put("ABNAMRO", new ImageIcon[] {ICON_ABN_AMRO_8, ICON_ABN_AMRO_12, ICON_ABN_AMRO_16, ICON_ABN_AMRO_32});
        ICONS.put("ASN", new ImageIcon[] {ICON_ASN_BANK_8, ICON_ASN_BANK_12, ICON_ASN_BANK_16, ICON_ASN_BANK_32});
        ICONS.put("CREDITEUROPE", new ImageIcon[] {ICON_CREDIT_EUROPE_8, ICON_CREDIT_EUROPE_12, ICON_CREDIT_EUROPE_16, ICON_CREDIT_EUROPE_32});
        ICONS.put("DSB", new ImageIcon[] {ICON_DSB_BANK_8, ICON_DSB_BANK_12, ICON_DSB_BANK_16, ICON_DSB_BANK_32});
        ICONS.put("FORTIS", new ImageIcon[] {ICON_FORTIS_8, ICON_FORTIS_12, ICON_FORTIS_16, ICON_FORTIS_32});
        ICONS.put("ING", new ImageIcon[] {ICON_ING_8, ICON_ING_12, ICON_ING_16, ICON_ING_32});
        ICONS.put("SNS", new ImageIcon[] {ICON_SNS_BANK_8, ICON_SNS_BANK_12, ICON_SNS_BANK_16, ICON_SNS_BANK_32});
        ICONS.put("TRIODOS", new ImageIcon[] {ICON_TRIODOS_8, ICON_TRIODOS_12, ICON_TRIODOS_16, ICON_TRIODOS_32});
        ICONS.put("RABOBANK", new ImageIcon[] {ICON_RABOBANK_8, ICON_RABOBANK_12, ICON_RABOBANK_16, ICON_RABOBANK_32});
        ICONS.put("MASTERCARD", new ImageIcon[] {ICON_MASTERCARD_8, ICON_MASTERCARD_12, ICON_MASTERCARD_16, ICON_MASTERCARD_32});
        ICONS.put("AMERICANEXPRESS", new ImageIcon[] {ICON_AMEX_8, ICON_AMEX_12, ICON_AMEX_16, ICON_AMEX_32});
        ICONS.put("VISA", new ImageIcon[] {ICON_VISA_8, ICON_VISA_12, ICON_VISA_16, ICON_VISA_32});
    }
}
