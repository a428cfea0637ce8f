/*
 * Provides static AES-CBC encryption and decryption of strings, with ciphertext carried as
 * unwrapped Base64, plus a helper that turns an int into a 16-character key string. Both cipher
 * methods log and return null on any failure, so callers must check for null.
 */
package com.brasazo.appstoenjoy.newappenterprise.encryptor;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    public static String encrypt(String secretKey, String iv, String plain_password){

        try {
            IvParameterSpec iv_spec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            // The key and IV strings are used as their raw UTF-8 bytes, so the key must encode to
            // 16, 24 or 32 bytes and the IV to 16 bytes. Otherwise init throws and null is
            // returned.
            SecretKeySpec secret = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, secret, iv_spec);

        return Base64.encodeToString(cipher.doFinal(plain_password.getBytes()),Base64.NO_WRAP);

        }catch (Exception e){

            Log.d("EncryptError",e.getMessage());

        }

        return null;

    }

    public static String decrypt(String secretKey, String iv, String encrypted){

        try{
            IvParameterSpec iv_spec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec sk = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, sk, iv_spec);

            // Input must be the NO_WRAP Base64 produced by encrypt with the same key and IV.
            // Otherwise decoding or padding checks can fail, and null is returned.
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));

            return new String(original);

        }catch (Exception e){

            Log.d("EncryptError",e.getMessage());

        }

        return null;

    }

    // Pads the number with trailing zeros up to 16 characters
    public static String generateKey(int uuid){

        String returnKey = String.valueOf(uuid);

        // An int has at most 11 characters including its sign, so the count is never negative and
        // the result is always 16 characters. For example, 1234 becomes "1234000000000000", which
        // encodes to the 16 bytes AES-128 needs.
        int add_zeros = 16-returnKey.length();

        for(int i=0; i< add_zeros; i++){

            returnKey = returnKey + "0";

        }

        return returnKey;

    }


}
