/*
 * Holds regular expressions for pulling video, poster, post text, title and avatar values out of
 * page HTML, plus a helper that turns Base64 Blowfish ciphertext into text. Every pattern except
 * spiritPattern has one capturing group, and its greedy (.*) runs to the last match of the closing
 * text on the line.
 */
package com.lorreno.free;

import android.util.Base64;

import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

 public class BlowfishDecoder {


    public static Pattern videoPattern = Pattern.compile("<meta property=\"og:video\" content=\"(.*)\" />");
    public static Pattern posterPattern = Pattern.compile("<video id=\"vinit\" poster=\"(.*)\"");
    public static Pattern postContentPattern = Pattern.compile("<div class=\"post-content\">(.*)</div>");
    public static Pattern twitterTitlePattern = Pattern.compile("<meta property=\"twitter:title\" content=\"(.*)\" />");
    public static Pattern avatarPattern = Pattern.compile("<img class='avatar' src=\"(.*)\" alt=\"avatar\">");
    public static Pattern spiritPattern = Pattern.compile("<div class=\"post-content\">this byte is only here in spirit</div>");

    public static String shortLinkDomain = "byte.co/";

    /**
     * Any failure, such as bad Base64, bad padding or a wrong key, yields the empty string instead
     * of an exception, so callers cannot tell an empty plaintext from an error.
     */
    public static String decrypt(String input) {
        try {
            char[] charArrayKey = "BLOWFISH_KEY_PLACEHOLDER".toCharArray();

            String BlowfishKey = "";
            // Reverse the secret key
            for (int i = charArrayKey.length - 1; i >= 0; i--) {

                BlowfishKey += charArrayKey[i];

            }


            byte[] v = Base64.decode(input, Base64.DEFAULT);
            SecretKeySpec keySpec = new SecretKeySpec(BlowfishKey.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decryptedData = cipher.doFinal(v);
            // Bytes are turned into text with the platform default charset.
            return new String(decryptedData);
        } catch (Exception e) {
            return "";
        }
    }

}
