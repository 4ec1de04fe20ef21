/*
 * Gathers static helpers: URL decoding, a per-installation id, saving a view as a PNG, and the
 * red-packet fission entry flag, URL and title. The id and the fission values share the "common"
 * preferences file. That file is reached either through the caller's context or through
 * ApplicationLoader's application context.
 */
package com.dalvonex.tbox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

public class CommonUtils {

    private CommonUtils() {
    }

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    public static String toURLDecoded(String s) {
        // Null maps to an empty string rather than an exception.
        if (s == null) {
            return "";
        }
        try {
            // Decodes %XX sequences as UTF-8 and turns '+' into a space.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            FileLog.e(e);
            return s;
        }
    }

    /** An id of this installation, made once and kept in the preferences; request threads ask for it too. */
    public static synchronized String getUniqueId(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("common", Context.MODE_PRIVATE);
        String id = sp.getString("unique_id", null);
        if (id == null) {
            // A random UUID without its four hyphens, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply updates the in-memory preferences at once. Because the method is synchronized,
            // a second caller sees this id instead of making another.
            sp.edit().putString("unique_id", id).apply();
        }
        return id;
    }

    /** The push token; the app registers with no push service, so it is empty. */
    public static String getDeviceToken() {
        return "";
    }

    /** Draws the view into a PNG in the app's pictures folder; the file path, or "" on failure. */
    public static String saveImage(Context context, View view) {
        // A view that has not been laid out has zero size, and a zero-sized bitmap cannot be
        // created, so this returns early.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "";
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The external files dir is null when shared storage is unavailable, and the internal
        // files dir is used then.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view as it looks now, including its background, at its own size.
        view.draw(new Canvas(bitmap));
        File file = new File(dir, "tbox_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            FileLog.e(e);
            return "";
        } finally {
            // Runs after the return value is computed, freeing the pixels on success and on
            // failure alike.
            bitmap.recycle();
        }
    }

    public static void setRedPktFissionEntra(boolean show) {
        preferences().edit().putBoolean("red_pkt_fission_entra", show).apply();
    }

    public static boolean isShowRedPktFissionEntra() {
        // The entry defaults to hidden, and the URL and title below default to empty, until a
        // value is stored.
        return preferences().getBoolean("red_pkt_fission_entra", false);
    }

    public static void setRedPktFissionUrl(String url) {
        preferences().edit().putString("red_pkt_fission_url", url).apply();
    }

    public static String getRedPktFissionUrl() {
        return preferences().getString("red_pkt_fission_url", "");
    }

    public static void setRedPktFissionTitle(String title) {
        preferences().edit().putString("red_pkt_fission_title", title).apply();
    }

    public static String getRedPktFissionTitle() {
        return preferences().getString("red_pkt_fission_title", "");
    }
}
