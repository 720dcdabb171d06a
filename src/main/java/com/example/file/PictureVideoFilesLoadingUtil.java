package com.example.file;

import android.app.Activity;

import com.example.base.Util;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Opening a stored file: downloads it into the app's cache, then opens it (FileLoadingDialog). */
public class PictureVideoFilesLoadingUtil {
    /** The files' hosts as the screens write them before a file's key (files.example, oss.example, ...). */
    private static final Pattern FILE_HOST = Pattern.compile("^https?://[a-z0-9.-]+\\.example/");

    /** An address at a files' host is fetched from the setting tjhd.files.url (unset: as it is); also Glide's (FilesGlideModule) and the video player's. */
    public static String fetchUrl(String url) {
        String host = System.getProperty("tjhd.files.url");
        return host == null ? url : FILE_HOST.matcher(url).replaceFirst(Matcher.quoteReplacement(host));
    }

    /** Downloads url as name (shown with a loading dialog) and opens it; a toast when it fails. */
    public static void FileLoading(Activity act, String url, String name) {
        Util.showdialog(act, "文件下载中...");
        File dir = new File(act.getCacheDir(), "downloads");
        dir.mkdirs();
        String fileName = name == null || name.isEmpty() ? url.substring(url.lastIndexOf('/') + 1) : name;
        File out = new File(dir, new File(fileName).getName());
        new OkHttpClient().newCall(new Request.Builder().url(fetchUrl(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                act.runOnUiThread(() -> {
                    Util.dialog_dismiss();
                    ToastUtils.show("文件下载失败");
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean saved = false;
                try (Response r = response; InputStream in = r.body().byteStream(); OutputStream o = new FileOutputStream(out)) {
                    if (r.isSuccessful()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            o.write(buf, 0, n);
                        }
                        saved = true;
                    }
                } catch (IOException ignored) {
                }
                boolean ok = saved;
                act.runOnUiThread(() -> {
                    Util.dialog_dismiss();
                    if (ok) {
                        FileLoadingDialog.OpenFile(act, out.getAbsolutePath());
                    } else {
                        ToastUtils.show("文件下载失败");
                    }
                });
            }
        });
    }
}
