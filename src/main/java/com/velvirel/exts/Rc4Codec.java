/*
 * RC4 stream cipher over strings. encrypt turns the platform-default bytes of the text into
 * uppercase hex, and decrypt parses hex back into bytes and decodes them with the default charset.
 * Both directions share rc4Crypt, since XOR with the same keystream undoes itself, so both sides
 * must use the same key string.
 */
package com.velvirel.exts;

public final class Rc4Codec {

    /**
     * Masks each char to its low byte and pads it to two digits, so char 0x0A becomes "0a";
     * encrypt builds these chars from bytes, so this recovers the bytes.
     */
    private static String toHex(final String source) {
        String hex = "";
        for (int i = 0; i < source.length(); i++) {
            String hexStr = Integer.toHexString(source.charAt(i) & 0xff);
            if (hexStr.length() == 1) {
                hexStr = '0' + hexStr;
            }
            hex += hexStr;
        }

        return hex;
    }

    public static String decrypt(final String text, final String key) {
        return text == null || key == null ? null : new String(rc4Crypt(hexToBytes(text), key));
    }

    /**
     * The first loop is the key schedule, permuting the 256-entry box with the key bytes cycled in
     * turn. The second loop generates one keystream byte per input byte and XORs it in.
     */
    private static byte[] rc4Crypt(final byte[] source, final String key) {
        final byte[] mKey = key.getBytes();
        byte[] mBox = new byte[256];
        for (int i = 0; i < mBox.length; i++) {
            mBox[i] = (byte) i;
        }

        int j = 0;
        if (mKey != null && mKey.length != 0) {
            for (int i = 0, k = 0; i < 256; ++i) {
                j = j + (mKey[k] & 0xff) + (mBox[i] & 0xff) & 0xff;
                byte t = mBox[i];
                mBox[i] = mBox[j];
                mBox[j] = t;
                k = ++k % mKey.length;
            }
        } else {
            mBox = null;
        }

        byte[] result = new byte[source.length];
        for (int i = 0, a = 0, b = 0; i < source.length; ++i) {
            a = ++a & 0xff;
            b = b + (mBox[a] & 0xff) & 0xff;
            byte t = mBox[a];
            mBox[a] = mBox[b];
            mBox[b] = t;
            int k = ((mBox[a] & 0xff) + (mBox[b] & 0xff)) & 0xff;
            result[i] = (byte) (mBox[k] ^ source[i]);
        }
        return result;
    }

    public static String encrypt(final String text, final String key) {
        if (text == null || key == null)
            return null;

        byte[] encrypted = null;
        if (text != null && key != null) {
            encrypted = rc4Crypt(text.getBytes(), key);
        }

        StringBuffer buffer = new StringBuffer(encrypted.length);
        for (int i = 0; i < encrypted.length; i++) {
            buffer.append((char) encrypted[i]);
        }

        return toHex(buffer.toString()).toUpperCase();
    }

    /**
     * Converts hex string to bytes array.
     * 
     * @param hex String in hex format
     * @return Bytes array
     */
    private static byte[] hexToBytes(final String hex) {
        // Each pair of hex digits becomes one byte: "3F" gives 3 shifted left four bits, 48, XOR
        // 15, which is 63. A trailing odd digit is ignored.
        byte[] nvBytes = new byte[hex.length() / 2];
        byte[] HexBytes = hex.getBytes();
        for (int i = 0; i < hex.length() / 2; i++) {
            byte h = HexBytes[2 * i];
            byte l = HexBytes[2 * i + 1];
            char nvChar = (char) Byte.decode("0x" + new String(new byte[] { h })).byteValue();
            nvChar <<= 4;
            nvChar ^= Byte.decode("0x" + new String(new byte[] { l })).byteValue();
            nvBytes[i] = (byte) nvChar;
        }

        return nvBytes;
    }
}
