/*
 * Decodes a string by XORing its chars with a keystream made by AES-128 encryption, using tables
 * that initTables builds on first use. decryptString calls initTables lazily. initTables derives
 * the S-box, four round tables, the round constants and a 44-word expanded key, stores them with
 * four seed words in the shared tables array, and then calls findCallerIndex to record a
 * stack-frame index in slot 7. decryptString XORs the seed with the hash of the class and method
 * name found at that frame, encrypts that block again and again, and spends each 128-bit output on
 * eight chars. Since XOR undoes itself, encoding and decoding are the same call for the same
 * caller.
 */
package com.dorbefen.locationmanager.location;

public class TSCurrentPositionRequest$TSMotionChangeRequest {

    /**
     * Shared lazily built state: slot 0 holds the S-box, slots 1 to 4 the round tables, slot 5 the
     * expanded key, slot 6 the seed words and slot 7 the boxed stack-frame index; it stays null
     * until initTables assigns it.
     */
    private static Object[] tables;

    static final String decryptString(String s) {
        if (tables == null) {
            initTables();
        }
        // tables[7] picks one frame of this trace, so the output depends on which class and method
        // sit at that depth; the same input decoded from a different method gives different chars.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The keystream is seeded with the hash of the calling class and method
        int callerHash = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) tables[6];
        // All four seed words are XORed with the same hash, forming the 128-bit block whose
        // encryption keys the first eight chars.
        int word0 = seed[0] ^ callerHash;
        int word1 = seed[1] ^ callerHash;
        int word2 = seed[2] ^ callerHash;
        int word3 = callerHash ^ seed[3];
        int[] roundKeys = (int[]) tables[5];
        int[] te0 = (int[]) tables[1];
        int[] te1 = (int[]) tables[2];
        int[] te2 = (int[]) tables[3];
        int[] te3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        // toCharArray gives a fresh array that is decoded in place; an empty string never enters
        // the loop and comes back empty.
        char[] chars = s.toCharArray();
        int done = 0;
        decrypt: while (done == 0) {
            scan: {
                int index;
                int length;
                Exception failure;
                try {
                    length = chars.length;
                    index = 0;
                } catch (Exception ex) {
                    failure = ex;
                    break scan;
                }
                while (true) {
                    if (index >= length) {
                        break decrypt;
                    }
                    keystream: {
                        int round;
                        int s0;
                        int s1;
                        int s2;
                        int s3;
                        try {
                            // Every 8 chars the keystream block is re-encrypted
                            if (index % 8 != 0) {
                                break keystream;
                            }
                            // Initial AddRoundKey with expanded-key words 0 to 3; round then
                            // points at the next round key.
                            s0 = word0 ^ roundKeys[0];
                            s1 = word1 ^ roundKeys[1];
                            s2 = word2 ^ roundKeys[2];
                            int key3 = roundKeys[3];
                            round = 4;
                            s3 = word3 ^ key3;
                        } catch (Exception ex) {
                            failure = ex;
                            break;
                        }
                        while (true) {
                            roundFailed: {
                                lastRoundFailed: {
                                    Exception roundFailure;
                                    // Each pass runs two full rounds, from s0..s3 into r0..r3 and
                                    // back, and advances round by 8: with round at 4, 12, 20 and
                                    // 28 that is eight rounds using key words 4 to 35. At 36 the
                                    // else branch runs the ninth full round and the final round
                                    // with words 36 to 43, ten rounds in all.
                                    if (round < 36) {
                                        int col0 = s0 & 0xff;
                                        int r0;
                                        int r1;
                                        int r2Low;
                                        int r2Index;
                                        try {
                                            // Each output column takes the low byte of one state
                                            // word and bytes 1, 2 and 3 of the next three words
                                            // through te0..te3, which combines SubBytes, ShiftRows
                                            // and MixColumns, then XORs in the round key word.
                                            r0 = te0[col0] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff]
                                                    ^ te3[s3 >>> 24] ^ roundKeys[round];
                                            r1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff]
                                                    ^ te3[s0 >>> 24] ^ roundKeys[round + 1];
                                            r2Low = te0[s2 & 0xff];
                                            r2Index = s3 >> 8 & 0xff;
                                        } catch (Exception ex) {
                                            break roundFailed;
                                        }
                                        try {
                                            int r2 = r2Low ^ te1[r2Index] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                                    ^ roundKeys[round + 2];
                                            int r3Low = te0[s3 & 0xff];
                                            int r3 = te1[s0 >> 8 & 0xff] ^ r3Low ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                                    ^ roundKeys[round + 3];
                                            round += 4;
                                            s0 = te0[r0 & 0xff] ^ te1[r1 >> 8 & 0xff] ^ te2[r2 >> 16 & 0xff]
                                                    ^ te3[r3 >>> 24] ^ roundKeys[round];
                                            s1 = te0[r1 & 0xff] ^ te1[r2 >> 8 & 0xff] ^ te2[r3 >> 16 & 0xff]
                                                    ^ te3[r0 >>> 24] ^ roundKeys[round + 1];
                                            s2 = te0[r2 & 0xff] ^ te1[r3 >> 8 & 0xff] ^ te2[r0 >> 16 & 0xff]
                                                    ^ te3[r1 >>> 24] ^ roundKeys[round + 2];
                                            int s3Low = te0[r3 & 0xff];
                                            int s3Mixed = te1[r0 >> 8 & 0xff] ^ s3Low ^ te2[r1 >> 16 & 0xff]
                                                    ^ te3[r2 >>> 24];
                                            int s3Key = roundKeys[round + 3];
                                            round += 4;
                                            s3 = s3Mixed ^ s3Key;
                                            continue;
                                        } catch (Exception ex) {
                                            roundFailure = ex;
                                        }
                                    } else {
                                        int col0 = s0 & 0xff;
                                        int r0;
                                        int r1;
                                        int r2;
                                        int r3;
                                        int r2Low;
                                        try {
                                            r0 = te0[col0] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff]
                                                    ^ te3[s3 >>> 24] ^ roundKeys[round];
                                            r1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff]
                                                    ^ te3[s0 >>> 24] ^ roundKeys[round + 1];
                                            r2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff]
                                                    ^ te3[s1 >>> 24] ^ roundKeys[round + 2];
                                            int r3Low = te0[s3 & 0xff];
                                            r3 = te1[s0 >> 8 & 0xff] ^ r3Low ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                                    ^ roundKeys[round + 3];
                                            round += 4;
                                            // Final round: S-box only, no column mixing
                                            word0 = sbox[r0 & 0xff] & 0xff ^ (sbox[r1 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[r2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r3 >>> 24] << 24
                                                    ^ roundKeys[round + 0];
                                            word1 = sbox[r1 & 0xff] & 0xff ^ (sbox[r2 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[r3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r0 >>> 24] << 24
                                                    ^ roundKeys[round + 1];
                                            r2Low = r2 & 0xff;
                                        } catch (Exception ex) {
                                            roundFailure = ex;
                                            break lastRoundFailed;
                                        }
                                        try {
                                            word2 = sbox[r2Low] & 0xff ^ (sbox[r3 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[r0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r1 >>> 24] << 24
                                                    ^ roundKeys[round + 2];
                                            int word3Low = sbox[r3 & 0xff] & 0xff;
                                            word3 = (sbox[r0 >> 8 & 0xff] & 0xff) << 8 ^ word3Low
                                                    ^ (sbox[r1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r2 >>> 24] << 24
                                                    ^ roundKeys[round + 3];
                                            // Leaving the loop here leaves word0..word3 holding
                                            // the new keystream block, which is also the input
                                            // encrypted for the next eight chars.
                                            break;
                                        } catch (Exception ex) {}
                                    }
                                }
                            }
                            // Reached only when a table lookup in a round throws; decoding stops
                            // and the chars changed so far are returned.
                            done = 1;
                            continue decrypt;
                        }
                    }
                    int retry = 0;
                    while (retry == 0) {
                        try {
                            // Each keystream word covers two chars: an even position in the block
                            // takes the word's high 16 bits and an odd position its low 16 bits,
                            // with the cast to char dropping the rest. For example, index 9 is
                            // position 1 of the second block and uses word0's low half.
                            switch (index % 8) {
                                case 0:
                                    chars[index] = (char) (word0 >> 16 ^ chars[index]);
                                    break;
                                case 1:
                                    chars[index] ^= word0;
                                    break;
                                case 2:
                                    chars[index] = (char) (word1 >> 16 ^ chars[index]);
                                    break;
                                case 3:
                                    chars[index] ^= word1;
                                    break;
                                case 4:
                                    chars[index] = (char) (word2 >> 16 ^ chars[index]);
                                    break;
                                case 5:
                                    chars[index] = (char) (word2 ^ chars[index]);
                                    break;
                                case 6:
                                    chars[index] = (char) (word3 >> 16 ^ chars[index]);
                                    break;
                                case 7:
                                    chars[index] = (char) (word3 ^ chars[index]);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                            retry = 3;
                            continue;
                        }
                        break;
                    }
                    index++;
                }
            }
            done = 1;
        }
        return new String(chars);
    }

    /**
     * Rotates right by n; a left shift by -n works because Java masks int shift counts to 5 bits,
     * so -8 acts as 24.
     */
    private static final int rotateRight(int word, int n) {
        return word << -n | word >>> n;
    }

    /**
     * Passes each of the four bytes of word through the S-box while keeping its byte position; the
     * key schedule uses it as SubWord.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;
        int fallbackAttempt = 0;
        int attempt = 0;
        while (attempt == 0) {
            attempt = 3;
            int lowIndex = word & 0xff;
            int lowBytes;
            byte highByte;
            try {
                // The lower bytes are masked to 0..255 before shifting so that sign extension
                // cannot spill into the higher bytes.
                lowBytes = sbox[lowIndex] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                highByte = sbox[word >> 24 & 0xff];
            } catch (Exception ex) {
                continue;
            }
            // The top byte needs no mask, because shifting a sign-extended byte left by 24 pushes
            // the extension bits out.
            return lowBytes | highByte << 24;
        }
        while (fallbackAttempt == 0) {
            fallbackAttempt = 2;
            int fallbackIndex = word & 0x7f;
            try {
                fallback = sbox[fallbackIndex] >> 8;
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        return fallback;
    }

    /**
     * Walks the current stack from frame 1 and stores in tables[7] the index of the first frame
     * whose class name plus method name hashes to the fixed constant below; decryptString reads
     * that same index from its own stack trace.
     */
    private static final void findCallerIndex() {
        int retry = 0;
        while (retry == 0) {
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int frame = 1; frame < length; frame++) {
                    StringBuilder builder = new StringBuilder();
                    int failed = 0;
                    try {
                        while (true) {
                            if (failed != 0) {
                                tables[7] = 4;
                                break;
                            }
                            try {
                                builder = builder.append(stackTrace[frame].getClassName());
                                builder = builder.append(stackTrace[frame].getMethodName());
                                break;
                            } catch (Exception ex) {
                                failed = 2;
                            }
                        }
                    } finally {
                        // The check sits in finally, so it also runs when the name lookup threw
                        // and only part of the name was appended.
                        if (builder.toString().hashCode() == -1260710959) {
                            tables[7] = frame;
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                retry = 2;
                continue;
            }
            return;
        }
        // Reached only after the outer try failed, and it leaves a fixed frame index.
        tables[7] = 3;
    }

    /**
     * Builds every table once, in order: GF(2^8) powers, S-box, round tables, round constants and
     * the expanded key. It then publishes them in tables and fills the caller index last.
     */
    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;
        for (int n = 0; n < 256; n++) {
            powers[n] = value;
            // Multiplies value by 3 in GF(2^8): value<<1 doubles it, and 283 (0x11b) reduces it
            // when bit 7 was set, so powers[n] is 3 to the n and runs through all 255 nonzero
            // bytes.
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly instead of by the
        // loop.
        sbox[0] = 99;
        int failed = 0;
        while (true) {
            if (failed == 0) {
                try {
                    for (int n = 0; n < 255; n++) {
                        // powers[255 - n] is the inverse of powers[n], because 3 to the 255 equals
                        // 1.
                        int entry = powers[255 - n];
                        // Copying the byte into bits 8 to 15 lets a right shift by 4, 5, 6 or 7
                        // act as an 8-bit left rotation by 4, 3, 2 or 1 in the low byte, which
                        // gives the AES affine transform with constant 0x63.
                        int doubled = entry | entry << 8;
                        sbox[powers[n]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int n = 0; n < 256; n++) {
                        int entry = sbox[n] & 0xff;
                        int doubled = entry << 1 ^ (entry >>> 7) * 283;
                        // Packs the column 2S, S, S, 3S from the low byte to the high byte, where
                        // entry ^ doubled is 3S; te1 to te3 are this word rotated left by 8, 16
                        // and 24 bits for the other three rows.
                        int word = (doubled ^ ((entry ^ doubled) << 24 ^ entry << 16 ^ entry << 8)) & ~0;
                        te0[n] = word;
                        te1[n] = word << 8 | word >>> -8;
                        te2[n] = word << 16 | word >>> -16;
                        te3[n] = word >>> -24 | word << 24;
                    }
                    int roundConstant = 1;
                    for (int n = 0; n < 30; n++) {
                        rcon[n] = roundConstant;
                        // Doubles the constant in GF(2^8); the key schedule reads only the first
                        // ten entries, at k = 4, 8, …, 40.
                        roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
                    }
                } catch (Exception ex) {
                    failed = 2;
                    continue;
                }
            }
            byte[] key = new byte[16];
            int keyFilled = 0;
            while (true) {
                if (keyFilled == 0) {
                    keyFilled++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception ex) {
                        continue;
                    } catch (Throwable ex) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw ex;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                // Expanded key schedule: 11 round keys of 4 words
                int[] roundKeys = new int[44];
                int scheduleAttempt = 0;
                schedule: while (scheduleAttempt == 0) {
                    scheduleAttempt += 3;
                    int offset = 0;
                    int column = 0;
                    loadKey: while (true) {
                        int step = 0;
                        while (true) {
                            if (step == 0) {
                                step += 3;
                                if (offset < 16) {
                                    // Because of operator precedence this is ((column >> 2) * 4 +
                                    // column) & 3, which equals column for the four columns 0 to 3
                                    // loaded here.
                                    int position = (column >> 2) * 4 + column & 3;
                                    try {
                                        int lowByte = key[offset] & 0xff;
                                        // Packs four key bytes little-endian, with key[offset] as
                                        // the lowest byte.
                                        roundKeys[position] = (key[offset + 1] & 0xff) << 8 | lowByte | (key[offset + 2] & 0xff) << 16
                                                | key[offset + 3] << 24;
                                        offset += 4;
                                        column++;
                                        break;
                                    } catch (Exception ex) {
                                        continue;
                                    }
                                }
                            }
                            // AES-128 expansion: each word is the word four places back XOR the
                            // previous word. At every fourth word the previous word is first
                            // rotated, passed through substituteWord and XORed with a round
                            // constant; for k = 4 that uses word 3 and rcon[0].
                            int k = 4;
                            while (k < 44) {
                                int prev = k - 1;
                                int prevIndex = (prev >> 2) * 4 + (prev & 3);
                                try {
                                    int temp = roundKeys[prevIndex];
                                    if (k % 4 == 0) {
                                        // On little-endian words, rotating right by 8 moves byte 1
                                        // into byte 0, which gives the RotWord byte order.
                                        temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[k / 4 - 1];
                                    }
                                    int back = k - 4;
                                    roundKeys[(k >> 2) * 4 + (k & 3)] = roundKeys[(back >> 2) * 4 + (back & 3)] ^ temp;
                                    k++;
                                } catch (Exception ex) {
                                    continue schedule;
                                }
                            }
                            break loadKey;
                        }
                    }
                    break;
                }
                // Slot 7 stays null here until findCallerIndex fills it.
                Object[] result = new Object[8];
                result[0] = sbox;
                result[1] = te0;
                result[2] = te1;
                result[3] = te2;
                result[4] = te3;
                result[5] = roundKeys;
                // decryptString XORs these seed words with the caller hash to form the first
                // block.
                result[6] = new int[]{0, 0, 0, 0};
                tables = result;
                // This must run after tables is assigned, because it writes the frame index into
                // tables[7].
                findCallerIndex();
                return;
            }
        }
    }
}
