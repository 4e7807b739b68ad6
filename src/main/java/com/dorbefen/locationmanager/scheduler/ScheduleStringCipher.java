/*
 * Builds AES-style S-box, lookup tables and an expanded 128-bit key in the static keys array on
 * the first decryptString call, then verifyCaller records a stack depth in it. Each decryptString
 * call hashes the class and method name of the frame at that depth and XORs the hash into the IV
 * words to seed a 128-bit state. The state is encrypted over and over in output-feedback fashion,
 * and each 128-bit result covers eight chars, one 16-bit half per char. Because the keystream is
 * applied by XOR, the same call both encodes and decodes, and the output depends on which method
 * is calling.
 */
package com.dorbefen.locationmanager.scheduler;

public class ScheduleStringCipher {
    // sbox, te0..te3, round keys, iv, caller stack depth
    private static Object[] keys;

    /**
     * Java masks shift counts to five bits, so shifting left by minus distance is the same as
     * shifting left by 32 minus distance. With distance 8, the low byte moves to the top.
     */
    private static final int rotateRight(int value, int distance) {
        return value << -distance | value >>> distance;
    }

    private static final void initTables() {
        int[] pow = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int power = 1;
        // pow[i] is 3 to the power i in GF(2^8) reduced by 283 (0x11B), since multiplying by 3 is
        // x XOR 2x.
        for (int i = 0; i < 256; i++) {
            pow[i] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly to 99 (0x63).
        sbox[0] = 99;
        int tablesState = 0;
        while (true) {
            if (tablesState == 0) {
                tablesState = 2;
                try {
                    for (int i = 0; i < 255; i++) {
                        // pow[255 - i] is the inverse of pow[i] because 3^255 is 1. The byte is
                        // doubled into bits 8 to 15 so that the right shifts act as rotations in
                        // the affine step.
                        int inverse = pow[255 - i];
                        int doubled = inverse | inverse << 8;
                        sbox[pow[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int i = 0; i < 256; i++) {
                        int value = sbox[i] & 0xff;
                        int twice = value << 1 ^ (value >>> 7) * 283;
                        // Packs 2·s, s, s and 3·s from low byte to high. te1 to te3 are byte
                        // rotations of it, which gives one table for each column position.
                        int word = (twice ^ ((value ^ twice) << 24 ^ value << 16 ^ value << 8)) & ~0;
                        te0[i] = word;
                        te1[i] = word << 8 | word >>> -8;
                        te2[i] = word << 16 | word >>> -16;
                        te3[i] = word >>> -24 | word << 24;
                    }
                    int roundConstant = 1;
                    for (int i = 0; i < 30; i++) {
                        rcon[i] = roundConstant;
                        // Successive doublings give the round constants; key expansion reads only
                        // the first ten.
                        roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
                    }
                } catch (Exception e) {
                    // On an exception, the loop re-enters with tablesState 2 and goes straight to
                    // key expansion without rebuilding the tables.
                    continue;
                }
            }
            // Placeholder key bytes
            byte[] cipherKey = new byte[] {
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0
            };
            // 44 words make 11 round keys of four words each, which serve the whitening step and
            // ten rounds.
            int[] rk = new int[44];
            int expansionState = 0;
            expansion:
            while (expansionState == 0) {
                expansionState = 3;
                int offset = 0;
                int word = 0;
                while (offset < 16) {
                    // Bytes are packed little-endian; the top byte needs no mask because shifting
                    // by 24 drops its sign bits.
                    rk[word] = cipherKey[offset] & 0xff | (cipherKey[offset + 1] & 0xff) << 8
                            | (cipherKey[offset + 2] & 0xff) << 16 | cipherKey[offset + 3] << 24;
                    offset += 4;
                    word++;
                }
                for (int i = 4; i < 44; i++) {
                    try {
                        int temp = rk[i - 1];
                        if (i % 4 == 0) {
                            // Every fourth word is rotated, run through the S-box and XORed with a
                            // round constant; i / 4 - 1 runs from 0 to 9.
                            temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[i / 4 - 1];
                        }
                        rk[i] = rk[i - 4] ^ temp;
                    } catch (Exception e) {
                        continue expansion;
                    }
                }
            }
            // Slot 6 is the IV and slot 7 is filled next by verifyCaller.
            keys = new Object[] { sbox, te0, te1, te2, te3, rk, new int[]{}, null };
            verifyCaller();
            return;
        }
    }

    /**
     * Runs each of the four bytes of word through sbox. The high byte is sign-extended, but
     * shifting it by 24 keeps only its low eight bits.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;
        int fallbackState = 0;
        int state = 0;
        while (state == 0) {
            state = 3;
            int low;
            byte high;
            try {
                low = sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                high = sbox[word >> 24 & 0xff];
            } catch (Exception e) {
                continue;
            }
            return low | high << 24;
        }
        while (fallbackState == 0) {
            fallbackState = 2;
            try {
                fallback = sbox[word & 0x7f] >> 8;
            } catch (Exception e) {
                continue;
            }
            break;
        }
        return fallback;
    }

    // Stores in keys[7] the stack depth of the frame whose class and method name hash to a fixed value
    private static final void verifyCaller() {
        int state = 0;
        while (state == 0) {
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                // Frame 0 is skipped; the loop walks outward until a frame's class plus method
                // name matches the fixed hash.
                for (int depth = 1; depth < length; depth++) {
                    StringBuilder builder = new StringBuilder();
                    int failed = 0;
                    try {
                        while (true) {
                            if (failed != 0) {
                                keys[7] = 4;
                                break;
                            }
                            try {
                                builder = builder.append(stackTrace[depth].getClassName());
                                builder = builder.append(stackTrace[depth].getMethodName());
                                break;
                            } catch (Exception e) {
                                failed = 2;
                            }
                        }
                    } finally {
                        // The hash check sits in finally, so it also runs after a failed append
                        // and tests whatever the builder holds.
                        if (builder.toString().hashCode() == -904716036) {
                            keys[7] = depth;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // If reading the stack throws, the loop exits and slot 7 falls back to depth 3.
                state = 2;
                continue;
            }
            return;
        }
        keys[7] = 3;
    }

    static final String decryptString(String encoded) {
        if (keys == null) {
            initTables();
        }
        // The stack is read again on every call, so the frame at the recorded depth, and with it
        // the seed hash, depends on the call chain.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String str1 = stackTrace[((Integer)keys[7]).intValue()].getClassName();
        String str2 = str1 + stackTrace[((Integer)keys[7]).intValue()].getMethodName();
        int ho = str2.hashCode();
        int[] iv = (int[])keys[6];
        int v0 = iv[0] ^ ho;
        int v1 = iv[1] ^ ho;
        int v2 = iv[2] ^ ho;
        int v3 = ho ^ iv[3];

        int[] k = (int[])keys[5];
        int[] t0 = (int[])keys[1];
        int[] t1 = (int[])keys[2];
        int[] t2 = (int[])keys[3];
        int[] t3 = (int[])keys[4];
        byte[] sbox = (byte[])keys[0];
        // toCharArray gives a separate array, so the input string is left unchanged.
        char[] array = encoded.toCharArray();

        try {
            for (int pos = 0, length = array.length; pos < length; pos++) {
                // Every 8 chars the state is encrypted again to give the next keystream block
                if (pos % 8 == 0) {
                    // Initial whitening with the first round key, k[0] to k[3].
                    int x0 = v0 ^ k[0];
                    int x1 = v1 ^ k[1];
                    int x2 = v2 ^ k[2];
                    int x3 = v3 ^ k[3];
                    // Each pass does two table rounds, stepping four key words per round. Passes
                    // at 4, 12, 20 and 28, plus the single round at 36, make nine, and the
                    // S-box-only round with k[40] to k[43] finishes the tenth.
                    int round = 4;
                    while (round < 36) {
                        int y0 = t0[x0 & 0xFF] ^ t1[x1 >> 8 & 0xFF] ^ t2[x2 >> 16 & 0xFF] ^ t3[x3 >>> 24] ^ k[round];
                        int y1 = t0[x1 & 0xFF] ^ t1[x2 >> 8 & 0xFF] ^ t2[x3 >> 16 & 0xFF] ^ t3[x0 >>> 24] ^ k[round + 1];
                        int y2 = t0[x2 & 0xFF] ^ t1[x3 >> 8 & 0xFF] ^ t2[x0 >> 16 & 0xFF] ^ t3[x1 >>> 24] ^ k[round + 2];
                        int y3 = t0[x3 & 0xFF] ^ t1[x0 >> 8 & 0xFF] ^ t2[x1 >> 16 & 0xFF] ^ t3[x2 >>> 24] ^ k[round + 3];
                        round += 4;
                        x0 = t0[y0 & 0xFF] ^ t1[y1 >> 8 & 0xFF] ^ t2[y2 >> 16 & 0xFF] ^ t3[y3 >>> 24] ^ k[round];
                        x1 = t0[y1 & 0xFF] ^ t1[y2 >> 8 & 0xFF] ^ t2[y3 >> 16 & 0xFF] ^ t3[y0 >>> 24] ^ k[round + 1];
                        x2 = t0[y2 & 0xFF] ^ t1[y3 >> 8 & 0xFF] ^ t2[y0 >> 16 & 0xFF] ^ t3[y1 >>> 24] ^ k[round + 2];
                        x3 = t0[y3 & 0xFF] ^ t1[y0 >> 8 & 0xFF] ^ t2[y1 >> 16 & 0xFF] ^ t3[y2 >>> 24] ^ k[round + 3];
                        round += 4;
                    }
                    int y0 = t0[x0 & 0xFF] ^ t1[x1 >> 8 & 0xFF] ^ t2[x2 >> 16 & 0xFF] ^ t3[x3 >>> 24] ^ k[round];
                    int y1 = t0[x1 & 0xFF] ^ t1[x2 >> 8 & 0xFF] ^ t2[x3 >> 16 & 0xFF] ^ t3[x0 >>> 24] ^ k[round + 1];
                    int y2 = t0[x2 & 0xFF] ^ t1[x3 >> 8 & 0xFF] ^ t2[x0 >> 16 & 0xFF] ^ t3[x1 >>> 24] ^ k[round + 2];
                    int y3 = t0[x3 & 0xFF] ^ t1[x0 >> 8 & 0xFF] ^ t2[x1 >> 16 & 0xFF] ^ t3[x2 >>> 24] ^ k[round + 3];
                    round += 4;
                    // The output replaces the state, so the next block of keystream encrypts this
                    // one.
                    v0 = (sbox[y0 & 0xFF] & 0xFF) ^ (sbox[y1 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[y2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y3 >>> 24] << 24 ^ k[round];
                    v1 = (sbox[y1 & 0xFF] & 0xFF) ^ (sbox[y2 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[y3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y0 >>> 24] << 24 ^ k[round + 1];
                    v2 = (sbox[y2 & 0xFF] & 0xFF) ^ (sbox[y3 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[y0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y1 >>> 24] << 24 ^ k[round + 2];
                    v3 = (sbox[y3 & 0xFF] & 0xFF) ^ (sbox[y0 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[y1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y2 >>> 24] << 24 ^ k[round + 3];
                }
                try {
                    // Even positions take the high 16 bits of a state word and odd positions the
                    // low 16, since the char cast keeps only the low 16 bits. For example,
                    // position 11 gives case 3, the low half of v1 in the second block.
                    switch (pos % 8) {
                        case 0:
                            array[pos] = (char) (v0 >> 16 ^ array[pos]);
                            break;
                        case 1:
                            array[pos] ^= v0;
                            break;
                        case 2:
                            array[pos] = (char) (v1 >> 16 ^ array[pos]);
                            break;
                        case 3:
                            array[pos] ^= v1;
                            break;
                        case 4:
                            array[pos] = (char) (v2 >> 16 ^ array[pos]);
                            break;
                        case 5:
                            array[pos] = (char) (v2 ^ array[pos]);
                            break;
                        case 6:
                            array[pos] = (char) (v3 >> 16 ^ array[pos]);
                            break;
                        case 7:
                            array[pos] = (char) (v3 ^ array[pos]);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        String str3 = new String(array);
        return str3;
    }
}
