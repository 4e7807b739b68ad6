/*
 * Masks the characters of a string by XOR-ing each one with 16 bits of keystream. The keystream
 * comes from an AES-128-style encryption of a 128-bit block, and the block is re-encrypted every
 * eight characters. initTables builds the S-box, four rotated T-tables and the 44-word round-key
 * schedule once, stores them with a seed array in the shared static tables array, and then calls
 * findCallerIndex to record a stack index in slot 7. onStopJob forms its first block from the seed
 * XOR-ed with the hash of the class and method names of the frame at that index, so different
 * calling frames get different masks. Because the mask is applied by XOR, running the output
 * through again from the same frame restores the input.
 */
package com.dorbefen.locationmanager.scheduler;

/**
 * Decodes strings with a table-based block cipher whose input is keyed by the calling frame.
 */
public class ScheduleJobService$Schedule {
    /**
     * Filled by initTables: slot 0 holds the S-box, slots 1 to 4 the T-tables, slot 5 the 44 round
     * keys, slot 6 the seed words and slot 7 a boxed Integer stack index written by
     * findCallerIndex. It stays null until the first onStopJob call.
     */
    private static Object[] tables;

    /**
     * Walks the current stack from index 1 upward, hashing each frame's class name followed by its
     * method name, and stores the first index whose hash equals the fixed constant in slot 7. If
     * reading a frame's names throws, slot 7 is set to 4 and that frame is still tested. If taking
     * the trace throws, the outer loop ends and slot 7 becomes 3. If no frame matches, slot 7 is
     * not written.
     */
    private static final void findCallerIndex() {
        int failed = 0;
        while (failed == 0) {
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int index = 1; index < length; index++) {
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    try {
                        while (true) {
                            if (appendFailed != 0) {
                                tables[7] = 4;
                                break;
                            }
                            try {
                                builder = builder.append(stackTrace[index].getClassName());
                                builder = builder.append(stackTrace[index].getMethodName());
                                break;
                            } catch (Exception e) {
                                appendFailed = 2;
                            }
                        }
                    } finally {
                        // The test sits in finally, so it also runs after a failed append, on
                        // whatever part of the name was appended, and its return ends the whole
                        // method at the first match.
                        if (builder.toString().hashCode() == 1392547841) {
                            tables[7] = index;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                failed = 2;
                continue;
            }
            return;
        }
        tables[7] = 3;
    }

    /**
     * All tables are built in local arrays and become visible through tables only after the key
     * schedule is finished, followed at once by findCallerIndex.
     */
    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int value = 1;
        // powers[i] is 3 to the power i in GF(2^8): value ^ (value << 1) multiplies by 3, and
        // (value >>> 7) * 283 cancels the carry out of bit 7 with the polynomial 0x11B. The
        // sequence runs 1, 3, 5, 15, 17 and so on.
        for (int index = 0; index < 256; index++) {
            powers[index] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        sbox[0] = 99;
        int failed = 0;
        while (true) {
            if (failed == 0) {
                try {
                    for (int index = 0; index < 255; index++) {
                        // powers repeats with period 255, so powers[255 - i] is the inverse of
                        // powers[i]. For i = 0 this reads powers[255], which is 1 again.
                        int inverse = powers[255 - index];
                        // Copying the byte into bits 8-15 makes each right shift by 4, 5, 6 or 7
                        // act on the low byte as a left rotation by 4, 3, 2 or 1, so the byte cast
                        // yields the AES affine transform.
                        int doubled = inverse | inverse << 8;
                        sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int index = 0; index < 256; index++) {
                        int substituted = sbox[index] & 0xff;
                        int times2 = substituted << 1 ^ (substituted >>> 7) * 283;
                        // times2 always fits in 8 bits because 283 clears bit 8 whenever the shift
                        // sets it. The column holds 2s, s, s and 3s from the low byte to the high
                        // byte, the MixColumns multiples of the substituted byte s.
                        int column = (times2 ^ ((substituted ^ times2) << 24 ^ substituted << 16 ^ substituted << 8)) & ~0;
                        table0[index] = column;
                        // Java takes shift distances mod 32, so >>> -8 is >>> 24. table1 is table0
                        // rotated left by 8 bits, and table2 and table3 by 16 and 24, so each
                        // round output word needs only four lookups.
                        table1[index] = column << 8 | column >>> -8;
                        table2[index] = column << 16 | column >>> -16;
                        table3[index] = column >>> -24 | column << 24;
                    }
                    int roundConstant = 1;
                    // Successive doublings in the same field give 1, 2, 4 up to 0x80, then 0x1B.
                    // The schedule reads only indices 0 to 9.
                    for (int index = 0; index < 30; index++) {
                        roundConstants[index] = roundConstant;
                        roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
                    }
                } catch (Exception e) {
                    failed = 2;
                    continue;
                }
            }
            // Cipher key.
            byte[] key = new byte[16];
            int attempt = 0;
            while (true) {
                if (attempt == 0) {
                    attempt++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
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
                int[] roundKeys = new int[44];
                int expanded = 0;
                keySchedule: while (expanded == 0) {
                    expanded += 3;
                    int offset = 0;
                    int word = 0;
                    loadKey: while (true) {
                        int loaded = 0;
                        while (true) {
                            if (loaded == 0) {
                                loaded += 3;
                                if (offset < 16) {
                                    // + binds tighter than &, so slot is ((word >> 2) * 4 + word)
                                    // & 3, which equals word for words 0 to 3.
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        // Bytes are packed little-endian, with key[offset] in bits
                                        // 0-7. The top byte needs no & 0xff because << 24 discards
                                        // its sign-extended bits.
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int next = 4;
                            while (next < 44) {
                                int previous = next - 1;
                                int previousSlot = (previous >> 2) * 4 + (previous & 3);
                                try {
                                    int temp = roundKeys[previousSlot];
                                    // For next = 4, 8, ..., 40 the previous word is rotated,
                                    // substituted and XOR-ed with roundConstants[next / 4 - 1]. So
                                    // next = 4 uses index 0 and next = 40 uses index 9, and every
                                    // word is then XOR-ed with the word four back.
                                    if (next % 4 == 0) {
                                        temp = subWord(sbox, rotateLeft(temp, 8)) ^ roundConstants[next / 4 - 1];
                                    }
                                    int back = next - 4;
                                    roundKeys[(next >> 2) * 4 + (next & 3)] = roundKeys[(back >> 2) * 4 + (back & 3)] ^ temp;
                                    next++;
                                } catch (Exception e) {
                                    // expanded is already 3, so this jump ends the expansion and
                                    // keeps the words computed so far.
                                    continue keySchedule;
                                }
                            }
                            break loadKey;
                        }
                    }
                    break;
                }
                Object[] state = new Object[8];
                state[0] = sbox;
                state[1] = table0;
                state[2] = table1;
                state[3] = table2;
                state[4] = table3;
                state[5] = roundKeys;
                state[6] = new int[]{};
                // tables must be assigned before findCallerIndex, because that method writes slot
                // 7 of this same array.
                tables = state;
                findCallerIndex();
                return;
            }
        }
    }

    /**
     * Passes each of the four bytes through the S-box while keeping byte positions. The top byte
     * needs no mask because << 24 drops its sign extension.
     */
    private static final int subWord(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;
        int secondTry = 0;
        int firstTry = 0;
        while (firstTry == 0) {
            firstTry = 3;
            int low = word & 0xff;
            int lowBytes;
            byte high;
            try {
                lowBytes = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                high = sbox[word >> 24 & 0xff];
            } catch (Exception e) {
                continue;
            }
            return lowBytes | high << 24;
        }
        while (secondTry == 0) {
            secondTry = 2;
            int index = word & 0x7f;
            try {
                fallback = sbox[index] >> 8;
            } catch (Exception e) {
                continue;
            }
            break;
        }
        return fallback;
    }

    private static final int rotateLeft(int value, int distance) {
        // Java takes the distance mod 32, so << -distance is << (32 - distance). For distance 8
        // this rotates right by 8 bits, turning 0x11223344 into 0x44112233, which is RotWord for
        // little-endian-packed words.
        return value << -distance | value >>> distance;
    }

    /**
     * Runs initTables on the first call, then hashes the class and method name of the stack frame
     * at the stored index and XORs that hash into each of the four seed words to form the first
     * block. Characters are masked in place in a copy from toCharArray. An exception inside the
     * loop ends it and returns the characters masked so far, with the rest left unchanged.
     */
    static final String onStopJob(String s) {
        if (tables == null) {
            initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The stored index is the same on every call, so callers at different stack positions or
        // in different methods produce different hashes and therefore different masks.
        int hashCode = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) tables[6];
        int block0 = seed[0] ^ hashCode;
        int block1 = seed[1] ^ hashCode;
        int block2 = seed[2] ^ hashCode;
        int block3 = hashCode ^ seed[3];
        int[] roundKeys = (int[]) tables[5];
        int[] table0 = (int[]) tables[1];
        int[] table1 = (int[]) tables[2];
        int[] table2 = (int[]) tables[3];
        int[] table3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        char[] chars = s.toCharArray();
        int done = 0;
        decode: while (done == 0) {
            failed: {
                int position;
                int length;
                Exception error;
                try {
                    length = chars.length;
                    position = 0;
                } catch (Exception e) {
                    error = e;
                    break failed;
                }
                while (true) {
                    if (position >= length) {
                        break decode;
                    }
                    mask: {
                        int round;
                        int state0;
                        int state1;
                        int state2;
                        int state3;
                        try {
                            // One 128-bit block covers eight 16-bit characters, so a block is
                            // encrypted only at positions 0, 8, 16 and so on.
                            if (position % 8 != 0) {
                                break mask;
                            }
                            // This is the initial AddRoundKey with words 0 to 3, after which round
                            // points at word 4.
                            state0 = block0 ^ roundKeys[0];
                            state1 = block1 ^ roundKeys[1];
                            state2 = block2 ^ roundKeys[2];
                            int lastKey = roundKeys[3];
                            round = 4;
                            state3 = block3 ^ lastKey;
                        } catch (Exception e) {
                            error = e;
                            break;
                        }
                        while (true) {
                            roundFailed: {
                                finalFailed: {
                                    Exception roundError;
                                    // Each pass through this branch runs two full T-table rounds
                                    // and advances round by 8, so it runs for round 4, 12, 20 and
                                    // 28: eight rounds in all.
                                    if (round < 36) {
                                        int index0 = state0 & 0xff;
                                        int next0;
                                        int next1;
                                        int partial2;
                                        int shift3;
                                        try {
                                            // Output word j takes byte 0 of state j, byte 1 of
                                            // state j+1, byte 2 of state j+2 and byte 3 of state
                                            // j+3, wrapping mod 4, which is ShiftRows. The
                                            // T-tables supply SubBytes and MixColumns.
                                            next0 = table0[index0] ^ table1[state1 >> 8 & 0xff] ^ table2[state2 >> 16 & 0xff]
                                                    ^ table3[state3 >>> 24] ^ roundKeys[round];
                                            next1 = table0[state1 & 0xff] ^ table1[state2 >> 8 & 0xff] ^ table2[state3 >> 16 & 0xff]
                                                    ^ table3[state0 >>> 24] ^ roundKeys[round + 1];
                                            partial2 = table0[state2 & 0xff];
                                            shift3 = state3 >> 8 & 0xff;
                                        } catch (Exception e) {
                                            break roundFailed;
                                        }
                                        try {
                                            int next2 = partial2 ^ table1[shift3] ^ table2[state0 >> 16 & 0xff] ^ table3[state1 >>> 24]
                                                    ^ roundKeys[round + 2];
                                            int partial3 = table0[state3 & 0xff];
                                            int next3 = table1[state0 >> 8 & 0xff] ^ partial3 ^ table2[state1 >> 16 & 0xff] ^ table3[state2 >>> 24]
                                                    ^ roundKeys[round + 3];
                                            round += 4;
                                            state0 = table0[next0 & 0xff] ^ table1[next1 >> 8 & 0xff] ^ table2[next2 >> 16 & 0xff]
                                                    ^ table3[next3 >>> 24] ^ roundKeys[round];
                                            state1 = table0[next1 & 0xff] ^ table1[next2 >> 8 & 0xff] ^ table2[next3 >> 16 & 0xff]
                                                    ^ table3[next0 >>> 24] ^ roundKeys[round + 1];
                                            state2 = table0[next2 & 0xff] ^ table1[next3 >> 8 & 0xff] ^ table2[next0 >> 16 & 0xff]
                                                    ^ table3[next1 >>> 24] ^ roundKeys[round + 2];
                                            int partial = table0[next3 & 0xff];
                                            int mixed = table1[next0 >> 8 & 0xff] ^ partial ^ table2[next1 >> 16 & 0xff]
                                                    ^ table3[next2 >>> 24];
                                            int key3 = roundKeys[round + 3];
                                            round += 4;
                                            state3 = mixed ^ key3;
                                            continue;
                                        } catch (Exception e) {
                                            roundError = e;
                                        }
                                    } else {
                                        // Reached at round 36. It runs one more full round with
                                        // words 36 to 39, then the last round with S-box lookups
                                        // only and words 40 to 43, for ten rounds in total.
                                        int index0 = state0 & 0xff;
                                        int next0;
                                        int next1;
                                        int next2;
                                        int next3;
                                        int index2;
                                        try {
                                            next0 = table0[index0] ^ table1[state1 >> 8 & 0xff] ^ table2[state2 >> 16 & 0xff]
                                                    ^ table3[state3 >>> 24] ^ roundKeys[round];
                                            next1 = table0[state1 & 0xff] ^ table1[state2 >> 8 & 0xff] ^ table2[state3 >> 16 & 0xff]
                                                    ^ table3[state0 >>> 24] ^ roundKeys[round + 1];
                                            next2 = table0[state2 & 0xff] ^ table1[state3 >> 8 & 0xff] ^ table2[state0 >> 16 & 0xff]
                                                    ^ table3[state1 >>> 24] ^ roundKeys[round + 2];
                                            int partial3 = table0[state3 & 0xff];
                                            next3 = table1[state0 >> 8 & 0xff] ^ partial3 ^ table2[state1 >> 16 & 0xff] ^ table3[state2 >>> 24]
                                                    ^ roundKeys[round + 3];
                                            round += 4;
                                            // The results overwrite block0 to block3, so the next
                                            // group of eight characters uses the encryption of
                                            // this output, a feedback keystream.
                                            block0 = sbox[next0 & 0xff] & 0xff ^ (sbox[next1 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[next2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[next3 >>> 24] << 24
                                                    ^ roundKeys[round + 0];
                                            block1 = sbox[next1 & 0xff] & 0xff ^ (sbox[next2 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[next3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[next0 >>> 24] << 24
                                                    ^ roundKeys[round + 1];
                                            index2 = next2 & 0xff;
                                        } catch (Exception e) {
                                            roundError = e;
                                            break finalFailed;
                                        }
                                        try {
                                            block2 = sbox[index2] & 0xff ^ (sbox[next3 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[next0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[next1 >>> 24] << 24
                                                    ^ roundKeys[round + 2];
                                            int low3 = sbox[next3 & 0xff] & 0xff;
                                            block3 = (sbox[next0 >> 8 & 0xff] & 0xff) << 8 ^ low3
                                                    ^ (sbox[next1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[next2 >>> 24] << 24
                                                    ^ roundKeys[round + 3];
                                            // This unlabeled break leaves the round loop and goes
                                            // on to mask the character. An exception in the rounds
                                            // instead reaches done = 1 and stops decoding.
                                            break;
                                        } catch (Exception e) {}
                                    }
                                }
                            }
                            done = 1;
                            continue decode;
                        }
                    }
                    int masked = 0;
                    while (masked == 0) {
                        try {
                            // Even positions take the high 16 bits of a block word and odd
                            // positions the low 16 bits, through the char cast or the narrowing in
                            // ^=. For example, position 13 gives 13 % 8 = 5, which is the low half
                            // of block2.
                            switch (position % 8) {
                                case 0:
                                    chars[position] = (char) (block0 >> 16 ^ chars[position]);
                                    break;
                                case 1:
                                    chars[position] ^= block0;
                                    break;
                                case 2:
                                    chars[position] = (char) (block1 >> 16 ^ chars[position]);
                                    break;
                                case 3:
                                    chars[position] ^= block1;
                                    break;
                                case 4:
                                    chars[position] = (char) (block2 >> 16 ^ chars[position]);
                                    break;
                                case 5:
                                    chars[position] = (char) (block2 ^ chars[position]);
                                    break;
                                case 6:
                                    chars[position] = (char) (block3 >> 16 ^ chars[position]);
                                    break;
                                case 7:
                                    chars[position] = (char) (block3 ^ chars[position]);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            masked = 3;
                            continue;
                        }
                        break;
                    }
                    position++;
                }
            }
            done = 1;
        }
        // chars was changed in place, so the result has the same length as s.
        return new String(chars);
    }
}
