/*
 * Builds two tables indexed by character code, up to the backslash at 92, for writing JSON
 * strings. REPLACEMENTS holds the escape text and ESCAPE_FLAGS a nonzero entry for each character
 * needing one.
 */
package app.json;

public abstract class JsonEscapes {

    /**
     * Keeps the low four bits of i and returns their lowercase hexadecimal digit; for example 26
     * keeps 10 and yields 'a'.
     */
    public static final char toHexDigit(int i) {
        int i2 = i & 15;
        return (char) (i2 < 10 ? i2 + 48 : i2 + 87);
    }

    static {
        String[] strArr = new String[93];
        for (int i = 0; i < 32; i++) {
            strArr[i] = "\\u" + toHexDigit(i >> 12) + toHexDigit(i >> 8) + toHexDigit(i >> 4) + toHexDigit(i);
        }
        strArr[34] = "\\\"";
        strArr[92] = "\\\\";
        strArr[9] = "\\t";
        strArr[8] = "\\b";
        strArr[10] = "\\n";
        strArr[13] = "\\r";
        strArr[12] = "\\f";
        REPLACEMENTS = strArr;

        byte[] bArr = new byte[93];
        // Every control character is flagged 1, the seven characters set below get entries of
        // their own, and all other indices stay 0.
        for (int i = 0; i < 32; i++) {
            bArr[i] = 1;
        }
        bArr[34] = 34;
        bArr[92] = 92;
        bArr[9] = 116;
        bArr[8] = 98;
        bArr[10] = 110;
        bArr[13] = 114;
        bArr[12] = 102;
        ESCAPE_FLAGS = bArr;
    }

    public static final String[] REPLACEMENTS;

    public static final byte[] ESCAPE_FLAGS;
}
