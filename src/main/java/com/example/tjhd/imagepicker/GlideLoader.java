package com.example.tjhd.imagepicker;

import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * The image loader the screens hand to ImagePicker. The picker here is the system's own, which
 * draws its thumbnails itself, so the loader has nothing to load.
 */
public class GlideLoader implements ImageLoader {
}
