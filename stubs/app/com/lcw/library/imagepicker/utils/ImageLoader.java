// Stand-in for the ImagePicker library (not served by the registry): the type of the loader that
// the app hands to ImagePicker.setImageLoader. The stand-in lets the system picker draw the
// thumbnails, so it asks nothing of the loader.
package com.lcw.library.imagepicker.utils;

public interface ImageLoader {
}
