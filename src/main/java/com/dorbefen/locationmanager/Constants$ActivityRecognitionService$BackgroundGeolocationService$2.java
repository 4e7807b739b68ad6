/*
 * Turns a string into another of the same length by XORing its chars with an AES-128 keystream in
 * output-feedback form: each 128-bit block is the encryption of the one before, starting from a
 * block built from the hash of one stack frame's class and method name. On the first call to o,
 * n7234 fills the shared static array k with the S-box, four T-tables and 44 round-key words, then
 * calls a, which picks the stack frame index that o reads. Because XOR undoes itself, the same
 * call maps a result back to its input for the same frame.
 */
package com.dorbefen.locationmanager;

/**
 * Decrypts obfuscated string constants with an AES-128 keystream whose
 * initial block depends on the calling class and method.
 */
public class Constants$ActivityRecognitionService$BackgroundGeolocationService$2 {
    // S-box, four T-tables, round keys, initial block and caller frame index
    private static Object[] k;

    /**
     * Builds the AES tables and expands the cipher key into 44 round-key words.
     */
    private final static void n7234() {
        final int[] hexInvT = new int[256];
        final byte[] hexInvS = new byte[256];
        final int[] hexT1 = new int[256];
        final int[] hexT2 = new int[256];
        final int[] hexT3 = new int[256];
        final int[] hexT4 = new int[256];
        final int[] roundConstants = new int[30];
        int r = 1;
        // Powers of 3 in GF(2^8)
        for (int i = 0; i < 256; i++) {
            hexInvT[i] = r;
            // Multiplying by 3 is r ^ 2r, and the shift by 7 times 0x11b reduces 2r by the AES
            // polynomial when the top bit is set, so r stays below 256.
            r ^= (r << 1) ^ ((r >>> 7) * 0x11b);
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly and the loop
        // covers the other 255 values.
        hexInvS[0] = 0x63;
        try {
            for (int i = 0; i < 255; i++) {
                // Since 3^255 is 1, hexInvT[255 - i] is the inverse of hexInvT[i]; for i = 0 both
                // are 1.
                r = hexInvT[255 - i];
                // Copying the byte into bits 8-15 makes the right shifts by 4 to 7 act, after the
                // byte cast, as left rotations by 4, 3, 2 and 1, giving the AES affine transform
                // plus 0x63.
                r = r | r << 8;
                hexInvS[hexInvT[i]] = (byte) (r ^ (r >> 4 ^ r >> 5 ^ r >> 6 ^ r >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int s = hexInvS[i] & 0xFF;
                // s2 is 2·s in GF(2^8), and s ^ s2 below is 3·s.
                int s2 = (s << 1) ^ ((s >>> 7) * 0x11b);
                // Each T-table word packs one MixColumns column for s, low byte first: 2s in bits
                // 0-7, s in bits 8-15 and 16-23, and 3s in bits 24-31.
                int t = (s2 ^ ((s ^ s2) << 24 ^ s << 16 ^ s << 8)) & ~0;
                hexT1[i] = t;
                // The other tables are the same word rotated left by 8, 16 and 24 bits; Java uses
                // only the low five bits of a shift count, so t >>> -8 equals t >>> 24.
                hexT2[i] = t << 8 | t >>> -8;
                hexT3[i] = t << 16 | t >>> -16;
                hexT4[i] = t >>> -24 | t << 24;
            }
            r = 1;
            // Only the first ten constants are read, by key words 4, 8, ..., 40 through index i /
            // 4 - 1.
            for (int j = 0; j < 30; j++) {
                roundConstants[j] = r;
                r = ((r >>> 7) * 0x11b) ^ (r << 1);
            }
        } catch (Exception e) {
        }
        // AES-128 cipher key
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Eleven round keys of four words: one for the initial key addition and one for each of
        // the ten rounds.
        int[] makeRoundKeys = new int[4 * 11];
        try {
            // Bytes are packed low byte first, so key[t] sits in bits 0-7 of word i.
            for (int i = 0, t = 0; i < 4; i++, t += 4)
                makeRoundKeys[i] = (key[t] & 0xFF) | ((key[t + 1] & 0xFF) << 8) | ((key[t + 2] & 0xFF) << 16) | (key[t + 3] << 24);
        } catch (Exception e) {
        }
        try {
            for (int i = 4; i < 4 * 11; i++) {
                // The index reduces to i - 1 (for i = 5: 1*4 + 0 = 4); the write below targets
                // word i and XORs with word i - 4.
                int word = makeRoundKeys[((i - 1) >> 2) * 4 + ((i - 1) & 0x3)];
                // With low-byte-first packing, rotating right by 8 moves byte 1 into the low
                // position, which is RotWord; SubWord and the round constant follow.
                if ((i % 4) == 0) {
                    word = d(hexInvS, onReceive(word, 8)) ^ roundConstants[i / 4 - 1];
                }
                makeRoundKeys[(i >> 2) * 4 + (i & 0x3)] = makeRoundKeys[((i - 4) >> 2) * 4 + ((i - 4) & 0x3)] ^ word;
            }
        } catch (Exception e) {
        }
        // Slots of k: 0 S-box, 1-4 T-tables, 5 round keys, 6 the array XORed into the starting
        // block, 7 the frame index that a sets.
        k = new Object[]{hexInvS, hexT1, hexT2, hexT3, hexT4, makeRoundKeys, new int[]{}, null};
        // a runs only after k exists because it writes k[7].
        a();
    }

    /**
     * Finds the stack frame whose class and method name hash to the expected caller
     * and stores its index in k[7].
     */
    private final static void a() {
        // The body runs at most once: the scan returns, and an exception outside it falls through
        // to break, leaving k[7] as 3.
        for (; ; ) {
            try {
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                int breakIter = 1, leng = stack.length;
                while (breakIter < leng) {
                    StringBuilder builder = new StringBuilder();
                    try {
                        builder.append(stack[breakIter].getClassName());
                        builder.append(stack[breakIter].getMethodName());
                    } catch (Exception e) {
                        k[7] = 4;
                    } finally {
                        // The hash check sits in finally, so it also runs when reading a name
                        // threw, using whatever was appended before the exception.
                        int brk = builder.toString().hashCode();
                        if (brk == 1782584261) {
                            k[7] = breakIter;
                            return;
                        }
                    }
                    breakIter++;
                }
                // When no frame matches, k[7] keeps the value it already had.
                return;
            } catch (Exception e) {

            }
            break;
        }
        k[7] = 3;
    }

    /**
     * Substitutes each byte of a word through the S-box.
     */
    private static final int d(byte[] sBox, int word) {
        // Every index below is masked to 0-255, so with a 256-entry table the lookups succeed and
        // this fallback is not returned.
        int fallback = sBox[14] << 16;
        try {
            int low = sBox[word & 0xff] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8 | (sBox[word >> 16 & 0xff] & 0xff) << 16;
            byte high = sBox[word >> 24 & 0xff];
            // The top byte stays signed, but shifting it left 24 drops the sign-extension bits, so
            // the result holds the four substituted bytes.
            return low | high << 24;
        } catch (Exception e) {
        }
        try {
            fallback = sBox[word & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return fallback;
    }

    /**
     * Rotates a word right by n bits.
     */
    private final static int onReceive(int ind, int n) {
        // For n = 8, 0x11223344 becomes 0x44112233.
        return (ind << (32 - n) | ind >>> n);
    }

    /**
     * Decrypts a string constant for the calling method.
     */
    static final String o(String hexTxt) {
        // Tables and the frame index are built on the first call only.
        if (k == null) {
            n7234();
        }
        StackTraceElement stack[] = Thread.currentThread().getStackTrace();
        // The same frame index is used on this call's own stack, so the starting block and the
        // whole keystream depend on which method sits at that depth.
        int aKeyVector1 = (stack[((Integer) k[7]).intValue()].getClassName() + stack[((Integer) k[7]).intValue()].getMethodName()).hashCode();
        int b0 = aKeyVector1 ^ ((int[]) k[6])[0];
        int b1 = aKeyVector1 ^ ((int[]) k[6])[1];
        int b2 = aKeyVector1 ^ ((int[]) k[6])[2];
        int b3 = aKeyVector1 ^ ((int[]) k[6])[3];
        int a0, a1, a2, a3;
        int t0, t1, t2, t3;
        int[] hexIvT = (int[]) k[5];
        int[] hexT1 = (int[]) k[1];
        int[] hexT2 = (int[]) k[2];
        int[] hexT3 = (int[]) k[3];
        int[] hexT4 = (int[]) k[4];
        byte[] hexInvS = (byte[]) k[0];
        char[] chars = hexTxt.toCharArray();
        // Chars are changed in the array from toCharArray; hexTxt itself is left as it was.
        for (int i = 0, n = chars.length; i < n; i++) {
            try {
                // One block gives 128 bits, enough for eight 16-bit chars, so a new block is made
                // at i = 0, 8, 16 and so on.
                if ((i % 8) == 0) {
                    // Encrypt the previous block to get the next 8 characters of keystream
                    a0 = b0 ^ hexIvT[0];
                    a1 = b1 ^ hexIvT[1];
                    a2 = b2 ^ hexIvT[2];
                    a3 = b3 ^ hexIvT[3];
                    int r = 4;
                    // Each pass does two rounds, with keys at r and r + 4, for r = 4, 12, 20, 28;
                    // round nine then uses words 36-39 and the S-box round words 40-43, ten rounds
                    // in all.
                    while (r < 36) {
                        // Output word i takes byte 0 of a_i, byte 1 of a_(i+1), byte 2 of a_(i+2)
                        // and byte 3 of a_(i+3), which folds ShiftRows into the lookups.
                        t0 = hexT1[a0 & 0xff] ^ hexT2[(a1 >> 8) & 0xFF] ^ hexT3[(a2 >> 16) & 0xFF] ^ hexT4[(a3 >>> 24)] ^ hexIvT[r];
                        t1 = hexT1[a1 & 0xff] ^ hexT2[(a2 >> 8) & 0xFF] ^ hexT3[(a3 >> 16) & 0xFF] ^ hexT4[(a0 >>> 24)] ^ hexIvT[r + 1];
                        t2 = hexT1[a2 & 0xff] ^ hexT2[(a3 >> 8) & 0xFF] ^ hexT3[(a0 >> 16) & 0xFF] ^ hexT4[(a1 >>> 24)] ^ hexIvT[r + 2];
                        t3 = hexT1[a3 & 0xff] ^ hexT2[(a0 >> 8) & 0xFF] ^ hexT3[(a1 >> 16) & 0xFF] ^ hexT4[(a2 >>> 24)] ^ hexIvT[r + 3];
                        r += 4;
                        a0 = hexT1[t0 & 0xff] ^ hexT2[(t1 >> 8) & 0xFF] ^ hexT3[(t2 >> 16) & 0xFF] ^ hexT4[(t3 >>> 24)] ^ hexIvT[r];
                        a1 = hexT1[t1 & 0xff] ^ hexT2[(t2 >> 8) & 0xFF] ^ hexT3[(t3 >> 16) & 0xFF] ^ hexT4[(t0 >>> 24)] ^ hexIvT[r + 1];
                        a2 = hexT1[t2 & 0xff] ^ hexT2[(t3 >> 8) & 0xFF] ^ hexT3[(t0 >> 16) & 0xFF] ^ hexT4[(t1 >>> 24)] ^ hexIvT[r + 2];
                        a3 = hexT1[t3 & 0xff] ^ hexT2[(t0 >> 8) & 0xFF] ^ hexT3[(t1 >> 16) & 0xFF] ^ hexT4[(t2 >>> 24)] ^ hexIvT[r + 3];
                        r += 4;
                    }

                    t0 = hexT1[a0 & 0xff] ^ hexT2[(a1 >> 8) & 0xFF] ^ hexT3[(a2 >> 16) & 0xFF] ^ hexT4[(a3 >>> 24)] ^ hexIvT[r];
                    t1 = hexT1[a1 & 0xff] ^ hexT2[(a2 >> 8) & 0xFF] ^ hexT3[(a3 >> 16) & 0xFF] ^ hexT4[(a0 >>> 24)] ^ hexIvT[r + 1];
                    t2 = hexT1[a2 & 0xff] ^ hexT2[(a3 >> 8) & 0xFF] ^ hexT3[(a0 >> 16) & 0xFF] ^ hexT4[(a1 >>> 24)] ^ hexIvT[r + 2];
                    t3 = hexT1[a3 & 0xff] ^ hexT2[(a0 >> 8) & 0xFF] ^ hexT3[(a1 >> 16) & 0xFF] ^ hexT4[(a2 >>> 24)] ^ hexIvT[r + 3];
                    r += 4;
                    // Final round uses the S-box only
                    b0 = (hexInvS[t0 & 0xff] & 0xFF) ^ ((hexInvS[(t1 >> 8) & 0xFF] & 0xFF) << 8) ^ ((hexInvS[(t2 >> 16) & 0xFF] & 0xFF) << 16) ^ (hexInvS[(t3 >>> 24)] << 24) ^ hexIvT[r];
                    b1 = (hexInvS[t1 & 0xff] & 0xFF) ^ ((hexInvS[(t2 >> 8) & 0xFF] & 0xFF) << 8) ^ ((hexInvS[(t3 >> 16) & 0xFF] & 0xFF) << 16) ^ (hexInvS[(t0 >>> 24)] << 24) ^ hexIvT[r + 1];
                    b2 = (hexInvS[t2 & 0xff] & 0xFF) ^ ((hexInvS[(t3 >> 8) & 0xFF] & 0xFF) << 8) ^ ((hexInvS[(t0 >> 16) & 0xFF] & 0xFF) << 16) ^ (hexInvS[(t1 >>> 24)] << 24) ^ hexIvT[r + 2];
                    b3 = (hexInvS[t3 & 0xff] & 0xFF) ^ ((hexInvS[(t0 >> 8) & 0xFF] & 0xFF) << 8) ^ ((hexInvS[(t1 >> 16) & 0xFF] & 0xFF) << 16) ^ (hexInvS[(t2 >>> 24)] << 24) ^ hexIvT[r + 3];
                }
                // Each word serves two chars, high half first: for i = 10, i % 8 is 2, so the char
                // is XORed with bits 16-31 of b1 from the second block.
                int ba = i % 8;
                switch (ba) {
                    case 0:
                        chars[i] = (char) (chars[i] ^ (b0 >> 16));
                        break;
                    case 1:
                        chars[i] = (char) (chars[i] ^ (b0));
                        break;
                    case 2:
                        chars[i] = (char) (chars[i] ^ (b1 >> 16));
                        break;
                    case 3:
                        chars[i] = (char) (chars[i] ^ (b1));
                        break;
                    case 4:
                        chars[i] = (char) (chars[i] ^ (b2 >> 16));
                        break;
                    case 5:
                        chars[i] = (char) (chars[i] ^ (b2));
                        break;
                    case 6:
                        // The char cast keeps the low 16 bits, so b3 >> 16 yields bits 16-31
                        // whatever the sign extension.
                        chars[i] ^= ((char) (b3 >> 16));
                        break;
                    case 7:
                        chars[i] ^= b3;
                        break;
                }
            } catch (Exception e) {
                // An exception ends the loop, and chars not yet reached are returned unchanged.
                break;
            }
        }
        return new String(chars);
    }
}
