// Stand-in for Glide's builder under its obfuscated name: holds the options a module sets (g: the decode format).
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    public DecodeFormat g;
}
