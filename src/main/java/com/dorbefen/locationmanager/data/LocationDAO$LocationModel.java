/*
 * Decrypts strings with a keystream from AES-128 in output-feedback style, seeded by the hash of
 * one call-stack frame's class and method name. On the first decrypt call, initCipherState builds
 * the S-box, the four T-tables and the 44-word round-key schedule, then caches them with the
 * caller frame index in cipherState. Each later decrypt call reuses that cache. Because the frame
 * index is fixed on the first call, a call made at a different stack depth reads a different frame
 * and so gets a different keystream.
 */
package com.dorbefen.locationmanager.data;

public class LocationDAO$LocationModel {

    /**
     * Slot layout: 0 S-box, 1 to 4 T-tables, 5 round keys, 6 seed mask words, 7 boxed caller frame
     * index.
     */
    private static Object[] cipherState;

    private static final void initCipherState() {
        final int[] xtime       = new int[256];
        final byte[] Sbox       = new byte[256];
        final int[] Table0      = new int[256];
        final int[] Table1      = new int[256];
        final int[] Table2      = new int[256];
        final int[] Table3      = new int[256];
        final int[] Rcon        = new int[30];

        // Powers of the generator 3 in GF(2^8).
        int t = 1;
        for (int i = 0; i < 256; i++) {
            xtime[i] = t;
            // Multiplies t by 3 in GF(2^8). Doubling with 0x11b reduction clears bit 8, so t stays
            // below 256 and repeats with period 255.
            t ^= t << 1 ^ (t >>> 7) * 0x11b;
        }

        Sbox[0] = 0x63;
        // Zero has no inverse, which is why it is set apart and the loop stops at 254. x = 3^i has
        // inverse 3^(255-i).
        for (int i = 0; i < 255; i++) {
            int inverse = xtime[255 - i];
            // Doubling the byte lets the right shifts 4 to 7 act as 8-bit rotations, giving the
            // affine transform once the byte cast drops the high bits.
            int u = inverse | inverse << 8;
            Sbox[xtime[i]] = (byte) (u ^ (u >> 4 ^ u >> 5 ^ u >> 6 ^ u >> 7) ^ 0x63);
        }

        for (int i = 0; i < 256; i++) {
            int s = Sbox[i] & 0xff;
            int doubled = s << 1 ^ (s >>> 7) * 0x11b;
            // Packs bytes 2s, s, s, 3s from low to high. Here 3s is s ^ 2s.
            int t0 = doubled ^ ((s ^ doubled) << 24 ^ s << 16 ^ s << 8);
            Table0[i] = t0;
            // A shift by -8 acts as a shift by 24, so Table1 through Table3 are Table0 rotated
            // left by 8, 16 and 24 bits.
            Table1[i] = (t0 << 8) | (t0 >>> -8);
            Table2[i] = (t0 << 16) | (t0 >>> -16);
            Table3[i] = (t0 >>> -24) | (t0 << 24);
        }

        int rc = 1;
        for (int j = 0; j < 30; j++) {
            Rcon[j] = rc;
            rc = (rc >>> 7) * 0x11b ^ (rc << 1);
        }

        byte[] k = new byte[16];
        k[0] = 0x00;
        k[1] = 0x00;
        k[2] = 0x00;
        k[3] = 0x00;
        k[4] = 0x00;
        k[5] = 0x00;
        k[6] = 0x00;
        k[7] = 0x00;

        k[8] = 0x00;
        k[9] = 0x00;
        k[10] = 0x00;
        k[11] = 0x00;
        k[12] = 0x00;
        k[13] = 0x00;
        k[14] = 0x00;
        k[15] = 0x00;

        // AES-128 key schedule: 4 key words expanded to 44 round-key words.
        int[] Numbers = new int[44];
        for (int i = 0; i < 16; i += 4) {
            // The key bytes are read little-endian. The top byte needs no mask because the shift
            // by 24 drops its sign bits.
            Numbers[i >> 2] = (k[i] & 0xff) | ((k[i + 1] & 0xff) << 8) | ((k[i + 2] & 0xff) << 16) | (k[i + 3] << 24);
        }

        for (int i1 = 4; i1 < 44; i1++) {
            int temp = Numbers[i1 - 1];
            if (i1 % 4 == 0) {
                // Every fourth word is rotated and substituted. For i1 = 8 this uses Rcon[1]. Only
                // Rcon[0] to Rcon[9] are reached.
                temp = substituteWord(Sbox, rotateRight(temp, 8)) ^ Rcon[i1 / 4 - 1];
            }
            Numbers[i1] = Numbers[i1 - 4] ^ temp;
        }

        int[] KEY = {0x00000000, 0x00000000, 0x00000000, 0x00000000};

        cipherState = new Object[]{Sbox, Table0, Table1, Table2, Table3, Numbers, KEY, null};
        resolveCallerIndex();
    }

    /**
     * Stores in {@code cipherState[7]} the call-stack index of the frame whose class name and method name
     * hash to 1993141664. If the call-stack cannot be read, index 3 is stored instead.
     */
    private static final void resolveCallerIndex() {
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int traceSize = trace.length;

            for (int i = 1; i < traceSize; i++) {
                StringBuilder sb = new StringBuilder();

                try {
                    sb.append(trace[i].getClassName()).append(trace[i].getMethodName());
                } catch (Exception e) {
                    // A frame whose names cannot be read stores 4 here, but scanning continues, so
                    // a later match overwrites it.
                    cipherState[7] = 4;
                }
                if (sb.toString().hashCode() == 1993141664) {
                    cipherState[7] = i;
                    return;
                }
            }
            // When no frame matches, slot 7 is left unchanged.
            return;
        } catch (Exception e) {
            cipherState[7] = 3;
        }
    }

    private static final int rotateRight(int i, int i2) {
        // The shift by -i2 acts as 32 - i2. With i2 = 8, the low byte moves to the top.
        return (i << (-i2)) | (i >>> i2);
    }

    private static final int substituteWord(byte[] bArr, int i) {
        return (bArr[i & 0xff] & 0xff) | ((bArr[(i >> 8) & 0xff] & 0xff) << 8) | ((bArr[(i >> 16) & 0xff] & 0xff) << 16) | (bArr[(i >> 24) & 0xff] << 24);
    }

    /**
     * Decrypts the given text by XOR-ing it with an AES-generated keystream.
     * <b>Note: the keystream is seeded with the class and method name found at the resolved call-stack index.</b>
     *
     * @param cipherText the encrypted text
     * @return decrypted text.
     */
    static final String decrypt(String cipherText) {

        if (cipherState == null) {
            initCipherState();
        }

        // Seed the keystream with the hash of the class and method name at the resolved call-stack index.
        StackTraceElement trace[] = Thread.currentThread().getStackTrace();
        // The frame is read at the cached index from this method's own stack. A null cipherText
        // fails at toCharArray, and an empty one returns empty.
        int callerHash = (trace[(int) cipherState[7]].getClassName() + trace[(int) cipherState[7]].getMethodName()).hashCode();

        int[] KEY           = (int[]) cipherState[6];
        int s0              = callerHash ^ KEY[0];
        int s1              = callerHash ^ KEY[1];
        int s2              = callerHash ^ KEY[2];
        int s3              = callerHash ^ KEY[3];
        int[] Numbers       = (int[]) cipherState[5];
        int[] T0            = (int[]) cipherState[1];
        int[] T1            = (int[]) cipherState[2];
        int[] T2            = (int[]) cipherState[3];
        int[] T3            = (int[]) cipherState[4];
        byte[] Sbox         = (byte[]) cipherState[0];
        char[] chars        = cipherText.toCharArray();

        int dataLength = chars.length,
                nr,
            stash0, stash1, stash2, stash3,
                    t0, t1, t2, t3;

        for (int i = 0; i < dataLength; i++) {

            // Every 8 chars the state words are encrypted again to give the next keystream block.
            if (i % 8 == 0) {

                stash0 = s0 ^ Numbers[0];
                stash1 = s1 ^ Numbers[1];
                stash2 = s2 ^ Numbers[2];
                stash3 = s3 ^ Numbers[3];
                // Rounds start at word 4. The loop runs 9 full rounds over words 4 to 39, and the
                // final round below uses words 40 to 43 with the S-box only.
                nr = 4;

                while (nr < 40) {
                    t0 = T0[stash0 & 255] ^ T1[(stash1 >> 8) & 255] ^ T2[(stash2 >> 16) & 255] ^ T3[stash3 >>> 24] ^ Numbers[nr++];
                    t1 = T0[stash1 & 255] ^ T1[(stash2 >> 8) & 255] ^ T2[(stash3 >> 16) & 255] ^ T3[stash0 >>> 24] ^ Numbers[nr++];
                    t2 = T0[stash2 & 255] ^ T1[(stash3 >> 8) & 255] ^ T2[(stash0 >> 16) & 255] ^ T3[stash1 >>> 24] ^ Numbers[nr++];
                    t3 = T0[stash3 & 255] ^ T1[(stash0 >> 8) & 255] ^ T2[(stash1 >> 16) & 255] ^ T3[stash2 >>> 24] ^ Numbers[nr++];
                    stash0 = t0;
                    stash1 = t1;
                    stash2 = t2;
                    stash3 = t3;
                }

                // The output block replaces s0 to s3, so each 8-char block feeds the next
                // encryption.
                s0 = ((Sbox[stash0 & 255] & 255) | ((Sbox[(stash1 >> 8) & 255] & 255) << 8) | ((Sbox[(stash2 >> 16) & 255] & 255) << 16) | (Sbox[stash3 >>> 24] << 24)) ^ Numbers[nr++];
                s1 = ((Sbox[stash1 & 255] & 255) | ((Sbox[(stash2 >> 8) & 255] & 255) << 8) | ((Sbox[(stash3 >> 16) & 255] & 255) << 16) | (Sbox[stash0 >>> 24] << 24)) ^ Numbers[nr++];
                s2 = ((Sbox[stash2 & 255] & 255) | ((Sbox[(stash3 >> 8) & 255] & 255) << 8) | ((Sbox[(stash0 >> 16) & 255] & 255) << 16) | (Sbox[stash1 >>> 24] << 24)) ^ Numbers[nr++];
                s3 = ((Sbox[stash3 & 255] & 255) | ((Sbox[(stash0 >> 8) & 255] & 255) << 8) | ((Sbox[(stash1 >> 16) & 255] & 255) << 16) | (Sbox[stash2 >>> 24] << 24)) ^ Numbers[nr++];
            }

            // Each 32-bit word supplies its high half and then its low half. For i = 5, the char
            // is XORed with the low 16 bits of s2.
            int[] preByteCase = new int[]{s0 >> 16, s0, s1 >> 16, s1, s2 >> 16, s2, s3 >> 16, s3};

            // The compound XOR narrows to char, keeping only 16 bits. Running the method twice
            // with the same seed frame restores the input.
            chars[i] ^= preByteCase[i % 8];
        }

        return new String(chars);
    }
}
