/*
 * Opens a local file in an installed app that views its type. The file is passed as a FileProvider
 * content address with a MIME type guessed from its extension; a toast shows when no app takes it.
 */
package com.example.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.Locale;

/** Opening files with the apps that the device has for them. */
public class FileLoadingDialog {

    /** Opens a local file in an app that views its type. */
    public static void OpenFile(Activity act, String path) {
        File file = new File(path);
        // Needs a provider declared under the package name plus ".fileprovider" whose paths cover
        // the file; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
        String name = file.getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the chosen app open the content address.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可以打开该文件的应用");
        }
    }
}
