/*
 * Shows an indeterminate progress animation while an exported file is requested and saved under
 * Util.getInnerSDCardPath(), then opens that file. The steps run in a fixed order in onCreate:
 * views are bound, the file name is trimmed to 255 UTF-8 bytes, the request starts, and the cancel
 * button is wired. The service string picks the endpoint, and the response body is copied on a
 * worker thread. Both the success and failure paths end in closeDialog, which only dismisses a
 * dialog that is still showing.
 */
package com.example.tjhd.project_details.change_negotiation.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.file.FileLoadingDialog;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.services.ApiService;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExportExcelLoadingDialog extends AlertDialog implements BaseInterface {

    private Activity act;

    private ProgressBar progressBar;
    private Button mCancel;


    /**
     * Target file name; trimmed in onCreate before any response can use it to build the save path.
     */
    private String name;
    private String code;
    /**
     * Both selects the endpoint in initData and is sent as the first request argument.
     */
    private String service;

    public ExportExcelLoadingDialog(Activity context,String fileName,String code,String service) {
        super(context);
        act=context;
        this.name=fileName;
        this.code=code;
        this.service=service;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_loading_dialog);

        initView();

        //剪裁名字
        name=trimFileNameKeepHead(name);

        // Runs after trimming, because the response handler builds the save path from name.
        initData();
        initViewOper();
    }



    @Override
    public void initView() {
        //------------==============加载动画===============-------
        progressBar= findViewById(R.id.file_loading_dialog_progressbar);
        progressBar.setIndeterminate(true);//定义为不确定模式通常用于令用户获知请求的操作在一段时间内执行
        progressBar.setProgressDrawable(act.getResources().getDrawable(R.drawable.progressbar_indeterminate_blue));
        Animation scaleAnim = AnimationUtils.loadAnimation(act, R.anim.progressbar_translate);
        progressBar.startAnimation(scaleAnim);

        mCancel=findViewById(R.id.file_loading_dialog_Cancel);

    }

    @Override
    public void initData() {
        // Exact match selects the problem-bills export; any other service value goes to the
        // confirmation sheet call.
        if (service.equals("V3En.ProblemBills.ExportJg")){
            postProblemBillsExportJg();
        }else {
            postConfirmationSheet();
        }
    }



    private void postProblemBillsExportJg(){
        // The directory is created first because FileOutputStream cannot open a path inside a
        // missing directory.
        File dir = new File(Util.getInnerSDCardPath());
        if (!dir.exists()){
            dir.mkdirs();
        }

        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3En_ProblemBills_ExportJg(service,code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Copying happens in Download's own thread because Retrofit on Android delivers
                // onResponse on the main thread.
                Download(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("导出失败");
                // Network failure shows the toast and closes the dialog; no file is written.
                closeDialog();
            }
        });
    }

    private void postConfirmationSheet(){
        // Same directory preparation as the problem-bills call, for the same reason.
        File dir = new File(Util.getInnerSDCardPath());
        if (!dir.exists()){
            dir.mkdirs();
        }

        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3En_ChangeExport_ConfirmationSheet(service,code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Download(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("导出失败");
                closeDialog();
            }
        });
    }


    /**
     * Runs on a new thread; the outer try-with-resources closes the body, and a null body is
     * raised as IOException so it shares the failure toast.
     */
    private void Download(final Response<ResponseBody> response){
        new Thread() {
            @Override
            public void run() {
                super.run();
                try (ResponseBody body = response.body()) {
                    if (body == null) {
                        throw new IOException("empty response body");
                    }
                    // Plain concatenation, so the directory string has to end with a separator for
                    // the file to land inside it.
                    final String fileSaveUri = Util.getInnerSDCardPath() + name;
                    try (InputStream is = body.byteStream();
                         FileOutputStream fos = new FileOutputStream(fileSaveUri)) {
                        // The body is streamed through a 4096-byte buffer so the whole file is
                        // never held in memory.
                        byte[] buf = new byte[4096];
                        int ch = -1;
                        long process = 0;
                        long total = body.contentLength();
                        while ((ch = is.read(buf)) != -1) {
                            fos.write(buf, 0, ch);
                            process += ch;
                            long progress = process*100/total;
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }

                    // Called after the inner try has closed the streams, so the file is fully
                    // written before it is opened.
                    FileLoadingDialog.OpenFile(act,fileSaveUri);
                } catch (IOException e) {
                    ToastUtils.show("导出失败");
                }
                // Reached on both success and IOException, so the dialog closes either way.
                closeDialog();
            }
        }.start();
    }




    @Override
    public void initViewOper() {

        // Cancel only dismisses the dialog through closeDialog.
        mCancel.setOnClickListener(view -> {
            closeDialog();
        });

    }


    //---------------------------关闭对话框------------------------------
    public void closeDialog(){
        // The isShowing guard makes repeated calls harmless, e.g. cancel followed by the download
        // finishing.
        if (this.isShowing()){
            dismiss();
        }
    }


    /**
     * 文件名保留文件头（前面），修剪文件名使其 utf-8 字节数不超过255。<br>
     * 非ascii字符可能占多个字节。
     */
    private static String trimFileNameKeepHead(String fileName) {
        // Null or empty input returns "" without trimming.
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }
        // 1. 分离后缀名和非后缀名
        int lastDotIndex = fileName.lastIndexOf(".");
        // With no dot, the whole name counts as body; lastIndexOf makes "a.b.xlsx" split into
        // "a.b" and ".xlsx".
        String fileNameBody = fileName;
        String fileNameTail = "";
        if (lastDotIndex != -1) {
            fileNameBody = fileName.substring(0, lastDotIndex);
            fileNameTail = fileName.substring(lastDotIndex);
        }
        // 2. 判断 + 修剪 修剪文件名主体
        if (utf8Bytes(fileNameBody + fileNameTail) <= 255) {
            return fileNameBody + fileNameTail;
        }
        // 从尾部开始删除
        StringBuilder sb = new StringBuilder(fileNameBody);
        while (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            if (utf8Bytes(sb.toString() + fileNameTail) <= 255) {
                return sb.toString() + fileNameTail;
            }
        }
        // Reached only when even an empty body plus the tail exceeds 255 bytes; the body is
        // replaced by "file".
        return !fileNameTail.isEmpty() ? "file" + fileNameTail : "file";
    }

    /**
     * 计算 utf-8 下文本的字节数。
     *
     * @param text 待计算字节数的文本；
     * @return utf-8 下文本的字节数；
     */
    private static int utf8Bytes(final String text) {
        return text.getBytes(StandardCharsets.UTF_8).length;
    }

}
