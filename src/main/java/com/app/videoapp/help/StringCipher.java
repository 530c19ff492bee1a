package com.app.videoapp.help;

/**
 * Stand-in for the app's cipher of the server address. By the project owner's rule no working
 * decoder is written here: decrypt hands the text back as it came, and the address comes from the
 * setting that fc.info.appdata.Utils reads.
 */
public class StringCipher {

    public static String decrypt(String key, String text) {
        return text;
    }
}
