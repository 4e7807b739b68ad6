/*
 * Recovers string constants at run time by XORing each char with a keystream made by
 * AES-128-encrypting a four-word state again and again, each output block becoming the next input.
 * On the first decrypt call, initKeyTables builds the S-box, four combined round tables and the
 * 44-word expanded key into the shared static keyTables array. It then calls locateFrameIndex,
 * which stores the stack depth that decrypt reads. decrypt mixes the hash of the class and method
 * name found at that depth into the starting state, so the output depends on the calling method as
 * well as on the input. rotateRight and substituteWord serve only the key expansion.
 */
package com.dorbefen.locationmanager.data.database;

/**
 * Decodes obfuscated string constants with an AES-based keystream.
 */
public class StringDecryptor {
    /**
     * Slot layout: 0 S-box, 1 to 4 the round tables te0 to te3, 5 the 44-word expanded key, 6 the
     * four-word seed, 7 the boxed stack index. It stays null until the first decrypt call, which
     * tests it to trigger initKeyTables.
     */
    private static Object[] keyTables;

    /**
     * Java masks int shift counts to five bits, so n << -rot equals n << (32 - rot) and the two
     * halves form a right rotation; rotateRight(0x11223344, 8) gives 0x44112233.
     */
    private static final int rotateRight(int n, int rot) {
        return n << -rot | n >>> rot;
    }

    /**
     * Stores in keyTables[7] the stack depth of the frame whose class and method name hash
     * to the expected value; falls back to 3 if the stack cannot be read.
     */
    private static final void locateFrameIndex() {
        int z = 0;
        while (z == 0) {
            try {
                StackTraceElement[] stacktraces = Thread.currentThread().getStackTrace();
                int len = stacktraces.length;
                // Starts at 1, skipping element 0, the top of the stack.
                for (int i = 1; i < len; i++) {
                    // Class name then method name, the same order decrypt concatenates, so the
                    // hashCode compared below matches the one decrypt derives at that depth.
                    StringBuilder sb = new StringBuilder();
                    int z3 = 0;
                    try {
                        while (true) {
                            if (z3 != 0) {
                                keyTables[7] = 4;
                                break;
                            }
                            try {
                                sb = sb.append(stacktraces[i].getClassName());
                                sb = sb.append(stacktraces[i].getMethodName());
                                break;
                            } catch (Exception e) {
                                z3 = 2;
                            }
                        }
                    } finally {
                        // The test sits in finally, so it also runs after an append failed. The
                        // first matching depth is stored and returns at once, replacing any
                        // fallback written above.
                        if (sb.toString().hashCode() == 2014922590) {
                            keyTables[7] = i;
                            return;
                        }
                    }
                }
            } catch (Exception e2) {
                // A failure while reading the stack ends the outer loop through its condition and
                // falls through to the default depth after it.
                z = 2;
                continue;
            }
            return;
        }
        keyTables[7] = 3;
    }

    /**
     * XORs s with a keystream produced by encrypting a seed mixed with the hash of the
     * calling frame's class and method name.
     */
    static final String decrypt(String s) {
        // Tables are built once on the first call; later calls reuse the shared arrays.
        if (keyTables == null) {
            initKeyTables();
        }
        // dur is taken from the current stack at the recorded depth, so the same input decrypted
        // from two different calling methods gives different output.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int dur = (stackTrace[((Integer) keyTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) keyTables[7]).intValue()].getMethodName()).hashCode();
        int[] iArr = (int[]) keyTables[6];
        // The seed words form the AES state; XORing each with dur ties the whole keystream to the
        // caller.
        int s0 = iArr[0] ^ dur;
        int s1 = iArr[1] ^ dur;
        int s2 = iArr[2] ^ dur;
        int s3 = dur ^ iArr[3];
        int[] keyTable = (int[]) keyTables[5];
        int[] te0 = (int[]) keyTables[1];
        int[] te1 = (int[]) keyTables[2];
        int[] te2 = (int[]) keyTables[3];
        int[] te3 = (int[]) keyTables[4];
        byte[] sBox = (byte[]) keyTables[0];
        // Works on a copy of the chars. Because the step is a plain XOR, running the output
        // through again from the same caller restores the input.
        char[] charArray = s.toCharArray();
        int z = 0;
        loop1:
        while (z == 0) {
            loop2:
            {
                int i;
                int length;
                try {
                    length = charArray.length;
                    i = 0;
                } catch (Exception e) {
                    break loop2;
                }
                while (true) {
                    // An empty input has length 0, so the loop ends at once and an empty string is
                    // returned.
                    if (i >= length) {
                        break loop1;
                    }
                    refill:
                    {
                        int i2;
                        int t0;
                        int t1;
                        int t2;
                        int t3;
                        try {
                            // every 8 chars the state is encrypted again to extend the keystream
                            if (i % 8 != 0) {
                                break refill;
                            }
                            // Initial key addition with expanded-key words 0 to 3. i2 then points
                            // at the first round key. The state is the previous keystream block,
                            // so each block is the encryption of the one before.
                            t0 = s0 ^ keyTable[0];
                            t1 = s1 ^ keyTable[1];
                            t2 = s2 ^ keyTable[2];
                            int k3 = keyTable[3];
                            i2 = 4;
                            t3 = s3 ^ k3;
                        } catch (Exception e) {
                            break;
                        }
                        while (true) {
                            failed:
                            {
                                lastRound:
                                {
                                    // Each pass does two full rounds with eight key words, moving
                                    // i2 from 4 to 12, 20, 28 and 36, so eight rounds. The else
                                    // branch then does the ninth round and the final round with
                                    // words 36 to 43, ten rounds in total.
                                    if (i2 < 36) {
                                        int low0 = t0 & 0xff;
                                        int tmp0;
                                        int tmp1;
                                        int tmp2;
                                        int tmp3;
                                        try {
                                            // Each new word takes one byte from each of the four
                                            // state words in rotating order, which is the row
                                            // shift. Each te lookup folds byte substitution and
                                            // column mixing into one step.
                                            tmp0 = te0[low0] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff]
                                                    ^ te3[t3 >>> 24] ^ keyTable[i2];
                                            tmp1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff]
                                                    ^ te3[t0 >>> 24] ^ keyTable[i2 + 1];
                                            tmp2 = te0[t2 & 0xff];
                                            tmp3 = t3 >> 8 & 0xff;
                                        } catch (Exception e) {
                                            break failed;
                                        }
                                        try {
                                            int r2 = tmp2 ^ te1[tmp3] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                                    ^ keyTable[i2 + 2];
                                            int w3 = te0[t3 & 0xff];
                                            int r3 = te1[t0 >> 8 & 0xff] ^ w3 ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                                    ^ keyTable[i2 + 3];
                                            // Moves i2 past the four words just used, so the
                                            // second round of this pass reads the next four.
                                            i2 += 4;
                                            t0 = te0[tmp0 & 0xff] ^ te1[tmp1 >> 8 & 0xff] ^ te2[r2 >> 16 & 0xff]
                                                    ^ te3[r3 >>> 24] ^ keyTable[i2];
                                            t1 = te0[tmp1 & 0xff] ^ te1[r2 >> 8 & 0xff] ^ te2[r3 >> 16 & 0xff]
                                                    ^ te3[tmp0 >>> 24] ^ keyTable[i2 + 1];
                                            t2 = te0[r2 & 0xff] ^ te1[r3 >> 8 & 0xff] ^ te2[tmp0 >> 16 & 0xff]
                                                    ^ te3[tmp1 >>> 24] ^ keyTable[i2 + 2];
                                            int w4 = te0[r3 & 0xff];
                                            int mixed = te1[tmp0 >> 8 & 0xff] ^ w4 ^ te2[tmp1 >> 16 & 0xff]
                                                    ^ te3[r2 >>> 24];
                                            int k3 = keyTable[i2 + 3];
                                            i2 += 4;
                                            t3 = mixed ^ k3;
                                            // Re-tests i2 so the loop either repeats the double
                                            // round or moves to the last two rounds.
                                            continue;
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        int low0 = t0 & 0xff;
                                        int tmp0;
                                        int tmp1;
                                        int tmp2;
                                        int tmp3;
                                        int low2;
                                        try {
                                            tmp0 = te0[low0] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff]
                                                    ^ te3[t3 >>> 24] ^ keyTable[i2];
                                            tmp1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff]
                                                    ^ te3[t0 >>> 24] ^ keyTable[i2 + 1];
                                            tmp2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff]
                                                    ^ te3[t1 >>> 24] ^ keyTable[i2 + 2];
                                            int w3 = te0[t3 & 0xff];
                                            tmp3 = te1[t0 >> 8 & 0xff] ^ w3 ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                                    ^ keyTable[i2 + 3];
                                            i2 += 4;
                                            // The last round looks up raw S-box bytes instead of
                                            // te tables, as the final AES round has no column
                                            // mixing. The results go straight back into s0 to s3,
                                            // so they serve as both this keystream block and the
                                            // next input. The top byte needs no & 0xff because the
                                            // shift by 24 pushes out the sign-extension bits.
                                            s0 = sBox[tmp0 & 0xff] & 0xff ^ (sBox[tmp1 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sBox[tmp2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[tmp3 >>> 24] << 24
                                                    ^ keyTable[i2 + 0];
                                            s1 = sBox[tmp1 & 0xff] & 0xff ^ (sBox[tmp2 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sBox[tmp3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[tmp0 >>> 24] << 24
                                                    ^ keyTable[i2 + 1];
                                            low2 = tmp2 & 0xff;
                                        } catch (Exception e) {
                                            break lastRound;
                                        }
                                        try {
                                            s2 = sBox[low2] & 0xff ^ (sBox[tmp3 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sBox[tmp0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[tmp1 >>> 24] << 24
                                                    ^ keyTable[i2 + 2];
                                            int b3 = sBox[tmp3 & 0xff] & 0xff;
                                            s3 = (sBox[tmp0 >> 8 & 0xff] & 0xff) << 8 ^ b3
                                                    ^ (sBox[tmp1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[tmp2 >>> 24] << 24
                                                    ^ keyTable[i2 + 3];
                                            // Leaves the round loop and the refill block, so the
                                            // XOR step below uses the fresh s0 to s3.
                                            break;
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            // Reached only when a lookup throws. It ends the outer loop, so the
                            // chars already processed are returned.
                            z = 1;
                            continue loop1;
                        }
                    }
                    int z2 = 0;
                    while (z2 == 0) {
                        try {
                            // One block of four words covers eight chars: i % 8 / 2 picks the
                            // word, even positions take its high 16 bits and odd ones its low 16
                            // bits, and the char cast keeps the low 16. For example, i = 11 gives
                            // case 3, the low half of s1, and i = 12 gives case 4, the high half
                            // of s2.
                            switch (i % 8) {
                                case 0:
                                    charArray[i] = (char) (s0 >> 16 ^ charArray[i]);
                                    break;
                                case 1:
                                    charArray[i] ^= s0;
                                    break;
                                case 2:
                                    charArray[i] = (char) (s1 >> 16 ^ charArray[i]);
                                    break;
                                case 3:
                                    charArray[i] ^= s1;
                                    break;
                                case 4:
                                    charArray[i] = (char) (s2 >> 16 ^ charArray[i]);
                                    break;
                                case 5:
                                    charArray[i] = (char) (s2 ^ charArray[i]);
                                    break;
                                case 6:
                                    charArray[i] = (char) (s3 >> 16 ^ charArray[i]);
                                    break;
                                case 7:
                                    charArray[i] = (char) (s3 ^ charArray[i]);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            z2 = 3;
                            continue;
                        }
                        break;
                    }
                    // When i reaches the next multiple of 8, the refill step encrypts a new block
                    // before the XOR.
                    i++;
                }
            }
            z = 1;
        }
        return new String(charArray);
    }

    private static final int substituteWord(byte[] sbox, int n) {
        int i = sbox[14] << 16;
        int z2 = 0;
        int z3 = 0;
        while (z3 == 0) {
            z3 = 3;
            int low = n & 0xff;
            int word;
            byte top;
            try {
                // Substitutes each of the four bytes of n through the S-box, keeping byte
                // positions. The masks keep indices in 0 to 255 and undo the sign extension of
                // Java bytes. For example, a low byte of 0 becomes sBox[0], which is 99.
                word = sbox[low] & 0xff | (sbox[n >> 8 & 0xff] & 0xff) << 8 | (sbox[n >> 16 & 0xff] & 0xff) << 16;
                top = sbox[n >> 24 & 0xff];
            } catch (Exception e) {
                continue;
            }
            // The top byte is left unmasked because shifting it by 24 discards its sign bits.
            return word | top << 24;
        }
        while (z2 == 0) {
            z2 = 2;
            int low = n & 0x7f;
            try {
                i = sbox[low] >> 8;
            } catch (Exception e) {
                continue;
            }
            break;
        }
        return i;
    }

    /**
     * Builds the S-box, round tables and expanded key used by decrypt.
     */
    private static final void initKeyTables() {
        int[] pow2 = new int[256];
        byte[] sBox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int pow = 1;
        for (int i2 = 0; i2 < 256; i2++) {
            pow2[i2] = pow;
            // Multiplies pow by 3 in GF(2^8): pow ^ xtime(pow). xtime shifts left and, when bit 7
            // was set, XORs 283, the AES field polynomial, so pow stays below 256. The first
            // entries are 1, 3, 5, 15, 17.
            pow ^= pow << 1 ^ (pow >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its entry is just the affine constant and the
        // loop below never writes index 0.
        sBox[0] = 99;
        int z4 = 0;
        while (true) {
            if (z4 == 0) {
                try {
                    for (int i3 = 0; i3 < 255; i3++) {
                        // The powers of 3 repeat with period 255, so pow2[255 - i3] is the inverse
                        // of pow2[i3].
                        int inverse = pow2[255 - i3];
                        // Doubling the byte into 16 bits lets the right shifts by 4 to 7 act as
                        // left rotations by 4 to 1 in the low 8 bits. With the XOR of 0x63 this is
                        // the AES affine map, and the byte cast drops the upper bits.
                        int i4 = inverse | inverse << 8;
                        sBox[pow2[i3]] = (byte) (i4 ^ (i4 >> 4 ^ i4 >> 5 ^ i4 >> 6 ^ i4 >> 7) ^ 0x63);
                    }
                    for (int i3 = 0; i3 < 256; i3++) {
                        int pow3 = sBox[i3] & 0xff;
                        // The field product 2 * s, built with the same xtime rule as above.
                        int doubled = pow3 << 1 ^ (pow3 >>> 7) * 283;
                        // Packs, from low byte to high, 2s, s, s and 3s, one column of the mix
                        // matrix applied to s. The negative shift counts mask to 24, 16 and 8, so
                        // te1 to te3 are this word rotated left by 8, 16 and 24.
                        int word = (doubled ^ ((pow3 ^ doubled) << 24 ^ pow3 << 16 ^ pow3 << 8)) & ~0;
                        te0[i3] = word;
                        te1[i3] = word << 8 | word >>> -8;
                        te2[i3] = word << 16 | word >>> -16;
                        te3[i3] = word >>> -24 | word << 24;
                    }
                    int r = 1;
                    // Successive field doublings 1, 2, 4 up to 128, then 27 and 54. The key
                    // schedule reads only the first ten, as rcon[k / 4 - 1] for k from 4 to 40.
                    for (int i3 = 0; i3 < 30; i3++) {
                        rcon[i3] = r;
                        r = (r >>> 7) * 283 ^ r << 1;
                    }
                } catch (Exception e) {
                    z4 = 2;
                    continue;
                }
            }
            // cipher key bytes
            byte[] key = new byte[16];
            int filled = 0;
            while (true) {
                if (filled == 0) {
                    filled++;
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
                // Eleven four-word round keys: four words loaded from the key and forty derived
                // below.
                int[] key0 = new int[44];
                int z5 = 0;
                schedule:
                while (z5 == 0) {
                    z5 += 3;
                    int i3 = 0;
                    int wordIndex = 0;
                    load:
                    while (true) {
                        int z6 = 0;
                        while (true) {
                            if (z6 == 0) {
                                z6 += 3;
                                if (i3 < 16) {
                                    int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                                    try {
                                        // Little-endian packing with key[i3] as the low byte. The
                                        // top byte is left unmasked because the shift by 24 drops
                                        // its sign bits.
                                        key0[slot] = key[i3] & 0xff | (key[i3 + 1] & 0xff) << 8
                                                | (key[i3 + 2] & 0xff) << 16 | key[i3 + 3] << 24;
                                        i3 += 4;
                                        wordIndex++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            // AES-128 expansion: each word is the word four back XOR the previous
                            // word, and every fourth word first goes through rotateRight,
                            // substituteWord and a round constant. For example, w4 is w0 ^
                            // (substituteWord(rotateRight(w3, 8)) ^ 1), and w5 is w1 ^ w4.
                            int k = 4;
                            while (k < 44) {
                                int prev = k - 1;
                                // For any non-negative index this slot formula equals the index
                                // itself, so words sit in plain order.
                                int prevSlot = (prev >> 2) * 4 + (prev & 3);
                                try {
                                    int temp = key0[prevSlot];
                                    if (k % 4 == 0) {
                                        temp = substituteWord(sBox, rotateRight(temp, 8)) ^ rcon[k / 4 - 1];
                                    }
                                    int back = k - 4;
                                    key0[(k >> 2) * 4 + (k & 3)] = key0[(back >> 2) * 4 + (back & 3)] ^ temp;
                                    k++;
                                } catch (Exception e) {
                                    continue schedule;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }
                // The slot order must match the casts in decrypt.
                Object[] tables = new Object[8];
                tables[0] = sBox;
                tables[1] = te0;
                tables[2] = te1;
                tables[3] = te2;
                tables[4] = te3;
                tables[5] = key0;
                // Starting state of the keystream; decrypt XORs each of these four words with the
                // caller hash before the first encryption.
                tables[6] = new int[]{-1414002147, -1582379767, 351404652, 1990312979};
                // Published before locateFrameIndex runs, because that method writes slot 7 of
                // this same array.
                keyTables = tables;
                locateFrameIndex();
                return;
            }
        }
    }
}
