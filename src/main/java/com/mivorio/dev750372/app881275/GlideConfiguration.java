/*
 * Configures Glide's builder to prefer the ARGB_8888 pixel format when loading images.
 */
package com.mivorio.dev750372.app881275;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {

    @Override
    public final void a(f_2 builder) {

        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
