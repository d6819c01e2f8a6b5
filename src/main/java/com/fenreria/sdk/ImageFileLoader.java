/*
 * Decodes a file to a T at a given size, then binds it to an ImageView.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

interface ImageFileLoader<T> {
    T decode(Context context, File file, int width, int height);

    void bind(ImageView imageView, T t);
}
