/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lower-case hex characters.
 */
package com.cocos.push.service.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String getMD5(String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            {
                // Masking with 0xff turns a negative byte such as -1 into 255, so %02x gives "ff"
                // rather than a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
