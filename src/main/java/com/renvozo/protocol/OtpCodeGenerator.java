/*
 * Prepares one-time code generation for one device of a DeviceProfile and supplies the arithmetic
 * for it. The constructor copies that device's tag, text and key plus the profile's account
 * values, chooses a mode from 1 to 4, and may reset the profile's recentRandomsCsv before marking
 * the profile dirty. The static helpers hash colon-joined strings to a truncated number through
 * Crypto.hashToInt or to a string through Crypto.hashToString, pack numbers with combine, and
 * render a number as base-36 letters or zero-padded decimal. Bit widths for the M1, M2 and random
 * parts are chosen by the format strings 6LC, 7LC, 8LC, 7C and 8C.
 */
package com.renvozo.protocol;

public final class OtpCodeGenerator
{
    static long SEED_1 = 97841L;
    static long SEED_2 = 88813L;
    static long SEED_3 = 77263L;

    /**
     * Length of one time step in the units of nowSrv; the recency windows in the constructor are
     * 5, 13 and 20 steps, that is 225, 585 and 900 units.
     */
    static long TIME_STEP = 45L;

    /**
     * Base-36 digit table: values 0..25 map to a..z and 26..35 to 0..9.
     */
    static String[] DIGITS = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

    long mode;

    String tag;

    String text;

    int index;

    String key;

    com.renvozo.protocol.crypto.Seed random;

    String savedAccountName;

    String savedSecret;

    String savedHmacKey;

    long savedTokenTime;

    long expired;

    public OtpCodeGenerator(DeviceProfile dp, int deviceIndex, long nowSrv)
    {
        this.tag = dp.serviceSecure[deviceIndex];
        this.text = dp.serviceKsc[deviceIndex];

        // Mode 2 when the tag starts with "b", else mode 1; an empty tag throws here.
        if (this.tag.substring(0, 1).compareTo("b") == 0)
            this.mode = 2L;
        else {
            this.mode = 1L;
        }
        this.index = deviceIndex;
        this.key = dp.getExtra(dp.extraKeys[deviceIndex]);
        this.random = new com.renvozo.protocol.crypto.Seed();

        this.savedAccountName = dp.accountName;

        this.savedSecret = dp.secret;
        this.savedHmacKey = dp.hmacKey;
        this.savedTokenTime = dp.tokenTime;

        // Either the profile's mode flag or five or more attempts moves mode 1 to 2; mode 2 is
        // left as is.
        if ((dp.modeFlag == 1L) && (this.mode == 1L)) {
            this.mode = 2L;
        }
        if ((dp.attemptCount >= 5L) && (this.mode == 1L))
            this.mode = 2L;
        this.expired = 0L;
        // The code counts as expired if any of the three recorded OTP times falls within its
        // window; with nowSrv 1000 and lastOtpTime 800 the gap of 200 is under 225, so expired
        // becomes 1.
        if (nowSrv - dp.lastOtpTime < 5L * TIME_STEP) {
            this.expired = 1L;
        }
        if (nowSrv - dp.previousOtpTime < 13L * TIME_STEP) {
            this.expired = 1L;
        }
        if (nowSrv - dp.olderOtpTime < 20L * TIME_STEP) {
            this.expired = 1L;
        }
        // Expiry moves mode 1 to 3 and mode 2 to 4, and any offline credit then forces mode 4
        // whatever the earlier result.
        if (this.expired == 1L)
        {
            if (this.mode == 1L)
                this.mode = 3L;
            else if (this.mode == 2L) {
                this.mode = 4L;
            }

            if (dp.offlineCredit > 0L) {
                this.mode = 4L;
            }

            // Resets recentRandomsCsv to "0,0,0,0".
            if ((this.mode == 3L) || (this.mode == 4L))
                dp.recentRandomsCsv = new LongRing("", 4).toCsv();
        }
        // Set on every construction, whether or not the ring was reset.
        dp.dirty = 1L;
    }

    static long toTimeStep(long nowSvr)
    {
        // Whole steps only: with TIME_STEP 45, times 90 to 134 all give step 2.
        return nowSvr / TIME_STEP;
    }

    // Packs three values into one number: a, then b in bitsA bits, then c in bitsB bits
    static long combine(long a, long b, long c, long bitsA, long bitsB)
    {
        // The shifts are done on int, so each bit count must stay below 31, and b and c must fit
        // their widths or they spill into the field above; for example a=1, b=3, c=5 with 4 and 2
        // bits gives (16+3)*4+5 = 81.
        return ((1 << (int)bitsA) * a + b) * (1 << (int)bitsB) + c; }

    /**
     * Bit width of the M2 field per format; unknown formats fall back to the 6LC width.
     */
    static long getM2BitCount(String type) {
        long digitCount;
        if (type.compareTo("6LC") == 0)
            digitCount = 11L;
        else if (type.compareTo("7LC") == 0)
            digitCount = 15L;
        else if (type.compareTo("8LC") == 0)
            digitCount = 18L;
        else if (type.compareTo("7C") == 0)
            digitCount = 9L;
        else if (type.compareTo("8C") == 0)
            digitCount = 9L;
        else {
            digitCount = 11L;
        }
        return digitCount;
    }

    static long computeM1(String key, long random, long option, long bitCount)
    {
        // The hash input is key:random:option, and it is logged together with the result.
        String input = key + ":" + random + ":" + option;
        long hash = com.renvozo.protocol.crypto.Crypto.hashToInt(input);
        // Keeps the low bitCount bits. With 11 bits the result lies in 0..2047.
        long hashTruncated = hash & (1 << (int)bitCount) - 1;
        TokenClient.debugLog("M1=" + hashTruncated + "]" + input);
        return hashTruncated; }

    static long computeM2(String kOtp, String key1, String key2, long drift, String serviceKey, String chainHash, long bitCount)
    {
        // Field order differs from parameter order: drift comes after serviceKey in the hashed
        // string.
        String input = kOtp + ":" + key1 + ":" + key2 + ":" + serviceKey + ":" + drift + ":" + chainHash;
        long hash = com.renvozo.protocol.crypto.Crypto.hashToInt(input);
        long hashTruncated = hash & (1 << (int)bitCount) - 1;
        TokenClient.debugLog("M2=" + hashTruncated + "]" + input);
        return hashTruncated; }

    /**
     * Emits the least significant digit first and only count digits, dropping any higher ones; 37
     * with count 3 gives "b", "b", "a", so "bba". Negative values index outside DIGITS and throw.
     */
    public static String encodeBase36(long value, int count) {
        String result = "";
        for (int i = 0; i < count; i++) {
            long quotient = value / 36L;
            long remainder = value - quotient * 36L;
            result = result + DIGITS[((int)remainder)];
            value = quotient;
        }

        return result;
    }

    /**
     * LC formats render in base 36 and C formats in zero-padded decimal; an unknown format is
     * treated as 6LC.
     */
    static String formatCode(String tag, long code)
    {
        String result;
        if (tag.compareTo("6LC") == 0)
            result = encodeBase36(code, 6);
        else if (tag.compareTo("7LC") == 0)
            result = encodeBase36(code, 7);
        else if (tag.compareTo("8LC") == 0)
            result = encodeBase36(code, 8);
        else if (tag.compareTo("7C") == 0)
            result = padZeros(code, 7);
        else if (tag.compareTo("8C") == 0)
            result = padZeros(code, 8);
        else {
            result = encodeBase36(code, 6);
        }
        return result;
    }

    /**
     * For 6LC the M1, random and M2 widths sum to 11+9+11 = 31 bits, and 36^6, about 2.18 billion,
     * exceeds 2^31; for 7C they sum to 23 bits, which stays under 10^7.
     */
    static long getRandomBitCount(String tag) {
        long bitCount;
        if (tag.compareTo("6LC") == 0)
            bitCount = 9L;
        else if (tag.compareTo("7LC") == 0)
            bitCount = 10L;
        else if (tag.compareTo("8LC") == 0)
            bitCount = 12L;
        else if (tag.compareTo("7C") == 0)
            bitCount = 7L;
        else if (tag.compareTo("8C") == 0)
            bitCount = 7L;
        else {
            bitCount = 9L;
        }
        return bitCount;
    }

    /**
     * option picks the fields here. A value of 1 puts key1 in place of pin, and a value of 4
     * leaves key2 out.
     */
    static String computeFx(String key1, String key2, String token, long random, long option, String pin, long seed)
    {
        // With token T, random 7, seed 3, option 4 and pin 1234 the hashed input is "T:7:3:1234".
        String input = token + ":" + random + ":" + seed;
        if (option != 1L)
            input = input + ":" + pin;
        else {
            input = input + ":" + key1;
        }
        if (option != 4L) {
            input = input + ":" + key2;
        }
        TokenClient.debugLog("F_x]" + input);
        return com.renvozo.protocol.crypto.Crypto.hashToString(input);
    }

    /**
     * C formats get narrower M1 fields, 7 bits for 7C and 10 for 8C; unknown formats get 11.
     */
    static long getM1BitCount(String tag) {
        long bitCount;
        if ((tag.compareTo("6LC") == 0) || (tag.compareTo("7LC") == 0) || (tag.compareTo("8LC") == 0))
            bitCount = 11L;
        else if (tag.compareTo("7C") == 0)
            bitCount = 7L;
        else if (tag.compareTo("8C") == 0)
            bitCount = 10L;
        else {
            bitCount = 11L;
        }
        return bitCount;
    }

    public static String padZeros(long value, int length)
    {
        String result;
        // Left-pads with zeros up to length but never truncates: 42 with length 5 gives "00042",
        // while 123456 with length 3 stays "123456".
        for (result = String.valueOf(value); result.length() < length; result = "0" + result)
        {
        }

        return result;
    }
}
