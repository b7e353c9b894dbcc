/*
 * Downloads server images into the app's files folder and loads them back as Drawables. getImage
 * joins the two: it looks for a saved PNG, downloads only when the file is missing, and then
 * always reads from disk. Every path is built from Constants.Miralio_Preferences_FilePath, so that
 * field must be set before any call.
 */
package com.miralio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miralio.models.ImageModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The server's images, kept as FilePath/NAME.png.
 */
public class ImageManager {

    /**
     * Two images with the same name map to one file, so a later download overwrites the earlier
     * one.
     */
    private static String pathOf(ImageModel image) {
        return Constants.Miralio_Preferences_FilePath + "/" + image.getName() + ".png";
    }

    // saves the image's URL as FilePath/NAME.png
    public static void downloadImage(ImageModel image, Context context) {
        if (image == null || image.getImageURL() == null || image.getImageURL().isEmpty()) {
            return;
        }
        File file = new File(pathOf(image));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(image.getImageURL()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A non-200 answer returns before any file is opened, so nothing is written and
            // getImage then gets null from ImageFromPath.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed or partial copy is deleted, so a truncated PNG is not taken for a saved
            // image on the next getImage call.
            file.delete();
        }
    }

    // the image file as a Drawable, or null when there is none
    public static Drawable ImageFromPath(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        return Drawable.createFromPath(path);
    }

    // the image's Drawable, downloaded first when it is not saved yet
    public static Drawable getImage(ImageModel image, Context context) {
        if (image == null) {
            return null;
        }
        // The download runs on the calling thread, so getImage blocks while the connection and
        // copy run, each bounded by the 15-second timeouts above.
        if (!new File(pathOf(image)).exists()) {
            downloadImage(image, context);
        }
        return ImageFromPath(pathOf(image));
    }
}
