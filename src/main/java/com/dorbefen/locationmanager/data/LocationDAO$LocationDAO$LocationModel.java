/*
 * Recovers strings by XORing their chars with a key stream from an AES-128 style block transform
 * run in output-feedback mode. close2160 builds the shared tables on first use through
 * getJson22563. That method derives the S-box, four round tables and 44 round-key words, stores a
 * fixed initial state, then calls getUUID to record a stack index in tables[7]. Each call mixes a
 * hash of the class and method at that stack index into the initial state, so the key stream
 * depends on the caller. Because decoding is a plain XOR, applying the same key stream twice gives
 * back the input.
 */
package com.dorbefen.locationmanager.data;

/**
 * Decodes encrypted string constants. The key stream comes from an AES-128 block
 * transform fed back on itself, seeded with a hash of the calling class and method.
 */
public class LocationDAO$LocationDAO$LocationModel {

    /**
     * [0] S-box, [1..4] round tables, [5] expanded key, [6] initial state, [7] caller stack depth.
     */
    private static Object[] tables;

    /**
     * Returns a new string of the same length, writing only the array from toCharArray. An empty
     * input comes back empty without running the block transform.
     */
    static final String close2160(String v) {
        // tables stays null until the first call builds it.
        if (tables == null) {
            getJson22563();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Reads the frame at index tables[7] of this method's own stack trace and hashes its class
        // name followed by its method name, e.g. class A with method b hashes "Ab".
        int callerHash = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] initialState = (int[]) tables[6];
        // The hash is XORed into all four state words, so even the first block depends on the
        // caller.
        int state0 = initialState[0] ^ callerHash;
        int state1 = initialState[1] ^ callerHash;
        int state2 = initialState[2] ^ callerHash;
        int state3 = callerHash ^ initialState[3];
        int[] roundKeys = (int[]) tables[5];
        int[] table0 = (int[]) tables[1];
        int[] table1 = (int[]) tables[2];
        int[] table2 = (int[]) tables[3];
        int[] table3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        char[] chars = v.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // Every 8 chars the state is run through the block transform again
            if (index % 8 == 0) {
                // Initial key addition uses round-key words 0 to 3.
                int x0 = state0 ^ roundKeys[0];
                int x1 = state1 ^ roundKeys[1];
                int x2 = state2 ^ roundKeys[2];
                int x3 = state3 ^ roundKeys[3];
                int round = 4;
                // Each pass does two table rounds. round starts at 4 and rises by 8, so the loop
                // runs four times and uses key words 4 to 35 for eight rounds.
                while (round < 36) {
                    // Each output word takes byte 0 from its own column, byte 1 from the next,
                    // byte 2 from the one after and byte 3 from the one before, which is the row
                    // shift. The four tables supply the column mixing.
                    int y0 = table0[x0 & 0xff] ^ table1[x1 >> 8 & 0xff] ^ table2[x2 >> 16 & 0xff]
                            ^ table3[x3 >>> 24] ^ roundKeys[round];
                    int y1 = table0[x1 & 0xff] ^ table1[x2 >> 8 & 0xff] ^ table2[x3 >> 16 & 0xff]
                            ^ table3[x0 >>> 24] ^ roundKeys[round + 1];
                    int y2 = table0[x2 & 0xff] ^ table1[x3 >> 8 & 0xff] ^ table2[x0 >> 16 & 0xff]
                            ^ table3[x1 >>> 24] ^ roundKeys[round + 2];
                    int y3 = table0[x3 & 0xff] ^ table1[x0 >> 8 & 0xff] ^ table2[x1 >> 16 & 0xff]
                            ^ table3[x2 >>> 24] ^ roundKeys[round + 3];
                    round += 4;
                    x0 = table0[y0 & 0xff] ^ table1[y1 >> 8 & 0xff] ^ table2[y2 >> 16 & 0xff]
                            ^ table3[y3 >>> 24] ^ roundKeys[round];
                    x1 = table0[y1 & 0xff] ^ table1[y2 >> 8 & 0xff] ^ table2[y3 >> 16 & 0xff]
                            ^ table3[y0 >>> 24] ^ roundKeys[round + 1];
                    x2 = table0[y2 & 0xff] ^ table1[y3 >> 8 & 0xff] ^ table2[y0 >> 16 & 0xff]
                            ^ table3[y1 >>> 24] ^ roundKeys[round + 2];
                    x3 = table0[y3 & 0xff] ^ table1[y0 >> 8 & 0xff] ^ table2[y1 >> 16 & 0xff]
                            ^ table3[y2 >>> 24] ^ roundKeys[round + 3];
                    round += 4;
                }
                // The ninth table round uses key words 36 to 39 and leaves round at 40 for the
                // last round.
                int y0 = table0[x0 & 0xff] ^ table1[x1 >> 8 & 0xff] ^ table2[x2 >> 16 & 0xff]
                        ^ table3[x3 >>> 24] ^ roundKeys[round];
                int y1 = table0[x1 & 0xff] ^ table1[x2 >> 8 & 0xff] ^ table2[x3 >> 16 & 0xff]
                        ^ table3[x0 >>> 24] ^ roundKeys[round + 1];
                int y2 = table0[x2 & 0xff] ^ table1[x3 >> 8 & 0xff] ^ table2[x0 >> 16 & 0xff]
                        ^ table3[x1 >>> 24] ^ roundKeys[round + 2];
                int y3 = table0[x3 & 0xff] ^ table1[x0 >> 8 & 0xff] ^ table2[x1 >> 16 & 0xff]
                        ^ table3[x2 >>> 24] ^ roundKeys[round + 3];
                round += 4;
                // Final round: S-box substitution only
                state0 = sbox[y0 & 0xff] & 0xff ^ (sbox[y1 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[y2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[y3 >>> 24] << 24
                        ^ roundKeys[round];
                state1 = sbox[y1 & 0xff] & 0xff ^ (sbox[y2 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[y3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[y0 >>> 24] << 24
                        ^ roundKeys[round + 1];
                state2 = sbox[y2 & 0xff] & 0xff ^ (sbox[y3 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[y0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[y1 >>> 24] << 24
                        ^ roundKeys[round + 2];
                state3 = sbox[y3 & 0xff] & 0xff ^ (sbox[y0 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[y1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[y2 >>> 24] << 24
                        ^ roundKeys[round + 3];
            }
            // Each state word covers two chars: even positions take its high 16 bits and odd
            // positions its low 16 bits, and the char cast drops the rest. Four words therefore
            // cover eight chars, e.g. index 9 uses the low half of state0 from the second block.
            switch (index % 8) {
                case 0:
                    chars[index] = (char) (state0 >> 16 ^ chars[index]);
                    break;
                case 1:
                    // A compound XOR on a char narrows the int to 16 bits implicitly, so only the
                    // low half of state0 is used.
                    chars[index] ^= state0;
                    break;
                case 2:
                    chars[index] = (char) (state1 >> 16 ^ chars[index]);
                    break;
                case 3:
                    chars[index] ^= state1;
                    break;
                case 4:
                    chars[index] = (char) (state2 >> 16 ^ chars[index]);
                    break;
                case 5:
                    chars[index] = (char) (state2 ^ chars[index]);
                    break;
                case 6:
                    chars[index] = (char) (state3 >> 16 ^ chars[index]);
                    break;
                case 7:
                    chars[index] = (char) (state3 ^ chars[index]);
                    break;
                default:
                    break;
            }
        }
        return new String(chars);
    }

    /**
     * Builds every table close2160 needs and publishes them into tables with one assignment at the
     * end.
     */
    private static final void getJson22563() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int value = 1;
        // powers[n] holds 3 to the power n in GF(2^8). value ^ value<<1 multiplies by 3, and
        // (value>>>7)*283 reduces by 0x11B when bit 7 was set, giving 1, 3, 5, 15 and so on.
        for (int n = 0; n < 256; n++) {
            powers[n] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // Zero has no inverse and never appears in powers, so its entry is set directly; 0x63 is
        // what the affine step below yields for a zero inverse.
        sbox[0] = 99;
        for (int n = 0; n < 255; n++) {
            // Because 3 has order 255, powers[255 - n] is the multiplicative inverse of powers[n].
            int inverse = powers[255 - n];
            // Copying the byte into bits 8 to 15 makes right shifts by 4, 5, 6 and 7 act as left
            // rotations by 4, 3, 2 and 1 in the low byte. The byte cast keeps only that byte.
            int doubled = inverse | inverse << 8;
            sbox[powers[n]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
        }
        for (int n = 0; n < 256; n++) {
            int s = sbox[n] & 0xff;
            int s2 = s << 1 ^ (s >>> 7) * 283;
            // Packs bytes 2s, s, s and 3s from low to high, where s2 is s doubled in GF(2^8).
            int word = (s2 ^ ((s ^ s2) << 24 ^ s << 16 ^ s << 8)) & ~0;
            table0[n] = word;
            // Shift distances are taken mod 32, so >>> -8 means >>> 24 and this is a left rotation
            // by 8. table3 likewise rotates left by 24.
            table1[n] = word << 8 | word >>> -8;
            table2[n] = word << 16 | word >>> -16;
            table3[n] = word >>> -24 | word << 24;
        }
        int roundConstant = 1;
        // Successive doublings in GF(2^8) run 1, 2, 4 up to 0x80 and then 0x1B. Key expansion
        // reads only the first ten.
        for (int n = 0; n < 30; n++) {
            roundConstants[n] = roundConstant;
            roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
        }
        byte[] key = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        int[] roundKeys = new int[44];
        int offset = 0;
        int word = 0;
        // Packs each group of four key bytes little-endian into one word; for word 0 to 3 the
        // index expression evaluates to word.
        while (offset < 16) {
            roundKeys[(word >> 2) * 4 + word & 3] = (key[offset + 1] & 0xff) << 8 | key[offset] & 0xff
                    | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
            offset += 4;
            word++;
        }
        // Each word is the word four back XORed with the previous word. Every fourth word first
        // has that previous word rotated, substituted and XORed with the next round constant. (n
        // >> 2) * 4 + (n & 3) equals n.
        for (int n = 4; n < 44; n++) {
            int previous = n - 1;
            int temp = roundKeys[(previous >> 2) * 4 + (previous & 3)];
            if (n % 4 == 0) {
                // unlock(temp, 8) rotates right by 8. With little-endian packing this moves byte 1
                // into byte 0, as the expansion's word rotation requires.
                temp = subWord(sbox, unlock(temp, 8)) ^ roundConstants[n / 4 - 1];
            }
            int back = n - 4;
            roundKeys[(n >> 2) * 4 + (n & 3)] = roundKeys[(back >> 2) * 4 + (back & 3)] ^ temp;
        }
        Object[] result = new Object[8];
        result[0] = sbox;
        result[1] = table0;
        result[2] = table1;
        result[3] = table2;
        result[4] = table3;
        result[5] = roundKeys;
        result[6] = new int[] { 2120553828, 1287734092, -334121051, -1511658210 };
        // tables must be assigned before getUUID runs, because getUUID writes into tables[7].
        tables = result;
        getUUID();
    }

    /**
     * Stores in tables[7] the stack depth of the frame whose class and method name hash matches.
     */
    private static final void getUUID() {
        // An exception inside the inner block sets 4 and scanning continues. One from outside it
        // sets 3. If no frame matches, tables[7] is not written.
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int depth = 1; depth < stackTrace.length; depth++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(stackTrace[depth].getClassName());
                    builder.append(stackTrace[depth].getMethodName());
                } catch (Exception e) {
                    tables[7] = 4;
                }
                // The first match wins, so the smallest matching depth is stored.
                if (builder.toString().hashCode() == -495252962) {
                    tables[7] = depth;
                    return;
                }
            }
        } catch (Exception e) {
            tables[7] = 3;
        }
    }

    /**
     * Substitutes each of the four bytes of word through the S-box. The top byte needs no mask
     * because its sign bits shift out.
     */
    private static final int subWord(byte[] sbox, int word) {
        return sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8
                | (sbox[word >> 16 & 0xff] & 0xff) << 16 | sbox[word >> 24 & 0xff] << 24;
    }

    /**
     * Rotates value right by distance; << -distance shifts left by 32 minus distance, so distance
     * 8 moves the low byte to the top.
     */
    private static final int unlock(int value, int distance) {
        return value << -distance | value >>> distance;
    }
}
