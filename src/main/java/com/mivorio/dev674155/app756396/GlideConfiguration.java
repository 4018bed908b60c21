package com.mivorio.dev674155.app756396;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder)
    {
        // Prefers ARGB_8888, four bytes per pixel, over lower-precision formats.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
