/*
 * Turns a request body into a URL-safe parameter. The cipher transformation, the random algorithm,
 * the seed and the key bytes each come from decodeString. The body is encrypted, Base64-encoded
 * and then URL-encoded. Nothing is kept between calls apart from the constant table.
 */
package com.velritix.inapppayment;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class UrlEncryptor {
static String encrypt(String requestBody) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

Cipher cipher = Cipher.getInstance(decodeString(-encodedStrings[1], encodedStrings[32], encodedStrings[13]).intern());
SecureRandom sr = SecureRandom.getInstance(decodeString(encodedStrings[3], encodedStrings[3], -encodedStrings[34]).intern());
sr.setSeed(decodeString(seed & 0xa4, encodedStrings[13], encodedStrings[13] | 0x19).intern().getBytes());
// The key bytes come from getBytes() with the platform default charset.
byte[] keyBytes = decodeString(encodedStrings[13], encodedStrings[40], encodedStrings[5]).intern().getBytes();
// The key algorithm name is decoded with the same arguments as the transformation passed to
// Cipher.getInstance.
SecretKeySpec key = new SecretKeySpec(keyBytes, decodeString(-encodedStrings[1], encodedStrings[32], encodedStrings[13]).intern());
cipher.init(Cipher.ENCRYPT_MODE, key);
byte[] plainTextBytes = requestBody.getBytes();
byte[] cipherText = cipher.doFinal(plainTextBytes);
// Base64.DEFAULT breaks lines every 76 characters and adds a final newline; URLEncoder then
// escapes those newlines along with '+', '/' and '='.
return URLEncoder.encode(Base64.encodeToString(cipherText, Base64.DEFAULT));
}
private static final byte[] encodedStrings = {65, -9, -81, 7, 15, 13, -87, 70, -1, 21,
-17, -63, 87, 0, -12, 1, -66, 67, 20,
-81, 84, -15, 15, -8, 13, 0, -75, 85, -12, 2,
1, 6, 16, -9, -5, -14, 33, 4, -2, -5,
8, -17, 16, -16, 2, 2, -27, 32, 24, -16,
15, 3, 3, 7, -2};
// Builds a string of N + 3 characters: the first is 97 - 2 * arrayOffset, each next one
// adds the following byte of encodedStrings (read from 40 - key) minus 2.
private static String decodeString(int key, int arrayOffset, int N) {
int loopvar = -1;
// c is raised before each read, so the first byte read is src[40 - key]; for example, key 0 starts
// reading at src[40].
int c = 39 - key;
// N + 3 bytes are allocated, and N is then lowered by one so that it is the last index the loop
// writes.
N += 3;
byte[] src = encodedStrings;
int val = 97 - 2 * arrayOffset;
byte[] decodedBytes = new byte[N];
N--;
while(true)
{
loopvar++;
decodedBytes[loopvar] = (byte)val;
c++;
if (loopvar == N)
break;
val = val + src[c] - 2;
}
// Unlike the decoder in Payment this does not intern; the callers call intern themselves.
return new String(decodedBytes, 0);
}

/**
 * Used only masked with 0xa4: 127 & 0xa4 is 36, so the seed string is 39 characters long.
 */
static private int seed = 127;
}
