// Stand-in for Glide's DecodeFormat under its obfuscated name.
package com.bumptech.glide.load;

public class a_2 {
    public static final DecodeFormat PREFER_ARGB_8888 = DecodeFormat.PREFER_ARGB_8888;
}
