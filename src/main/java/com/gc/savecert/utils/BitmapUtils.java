/*
 * Grabs a sync frame near the start of a local or streamed video and shrinks it to a MediaStore
 * thumbnail size. The retriever is released before any scaling, and a source that cannot be read
 * yields null.
 */
package com.gc.savecert.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class BitmapUtils {
    public static Bitmap createVideoThumbnail(final String filePath, int kind) {
        Bitmap map = null;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network URLs use the overload of setDataSource that takes headers, here an empty
            // map.
            if (filePath.startsWith("http://")
                    || filePath.startsWith("https://")
                    || filePath.startsWith("widevine://")) {
                Map<String, String> headers = new Hashtable<>();
                retriever.setDataSource(filePath, headers);
            } else {
                retriever.setDataSource(filePath);
            }
            // Time 0 with OPTION_CLOSEST_SYNC returns the key frame nearest the beginning.
            map = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (map == null) {
            return null;
        }
        // MINI_KIND caps the longer side at 512 and keeps the aspect ratio. For example, a
        // 1920x1080 frame gets scale 0.2667, which gives 512x288. Frames already within 512 are
        // returned unscaled.
        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            int width = map.getWidth();
            int height = map.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                final float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                map = Bitmap.createScaledBitmap(map, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // MICRO_KIND centre-crops to exactly 96x96 and recycles the full frame. Any other kind
            // returns the frame at its decoded size.
            map = ThumbnailUtils.extractThumbnail(map, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return map;
    }
}
