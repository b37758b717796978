package com.renvevel.dvrPublic.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the share chooser for a local file, handed out through the app's FileProvider.
 */
public class ShareUtils {

    public static void shareImage(Context context, File file, String title) {
        share(context, file, "image/*", title);
    }

    public static void shareSingleVideo(Context context, File file, String title) {
        share(context, file, "video/*", title);
    }

    private static void share(Context context, File file, String type, String title) {
        // The authority is the package name plus ".fileprovider". getUriForFile throws when no
        // provider with that authority is declared, or when the file lies outside its configured
        // paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant lets the chosen app read the content URI, which it could not open on its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
