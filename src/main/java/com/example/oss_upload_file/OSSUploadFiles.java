/*
 * Uploads a list of file entries to OSS for one (position, position2) slot and reports when the
 * handled count reaches the list size. uploadFiles resets the slot's counter, then hands each
 * entry to InternalRequestOperation. That method either counts an entry at once (no url, or an url
 * already on the files host, trimmed to its path) or starts an asynchronous put whose success
 * rewrites the entry's url to the object key. Each handled entry goes through
 * incrementProgressAndCheckDone, which bumps the counter from whatever thread calls it and, at the
 * list size, removes the counter and reports converted copies. A null entry or a failed put is not
 * counted, so onSuccess does not follow for that slot.
 */
package com.example.oss_upload_file;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.example.base.MD5Util;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OSSUploadFiles {

    private static final String TAG = "OSSUpload";
    // 线程安全的计数器，记录每组（position 和 position2）中已完成的任务数量
    // 键：PositionPair 对象，值：已完成的任务数量
    private final Map<PositionPair, AtomicInteger> mFileNumber2D = new ConcurrentHashMap<>();

    /**
     * 上传文件
     * @param mOss
     * @param mFiles
     * @param position
     * @param position2
     * @param bucket
     */
    public void uploadFiles(
            OSS mOss,
            ArrayList<task_item.FileBean> mFiles,
            int position,
            int position2,
            String bucket,
            String fileName){
        // A null or empty list reports success at once with a new empty list and never touches the
        // counter map.
        if (mFiles == null || mFiles.isEmpty()){
            if (mListener != null){
                mListener.onSuccess(new ArrayList<>(),position,position2);
            }
            return;
        }
        // Putting a fresh counter replaces any counter left from an earlier call for the same
        // slot, so the count restarts at 0.
        PositionPair key = new PositionPair(position, position2);
        // 初始化计数器
        mFileNumber2D.put(key, new AtomicInteger(0));
        for (int i = 0; i <mFiles.size() ; i++) {
            task_item.FileBean mFileBean = mFiles.get(i);
            // Each call returns once its put is enqueued, so the loop ends before any upload
            // completes; entries that need no upload are counted synchronously here.
            InternalRequestOperation(mOss,mFileBean,i,mFiles,position,position2,bucket,fileName);
        }

    }

    private void InternalRequestOperation(
            OSS mOss,
            task_item.FileBean mFileBean,
            int index,
            ArrayList<task_item.FileBean> mFiles,
            int position,
            int position2,
            String bucket,
            String fileName
            ){
        // A null entry returns without being counted.
        if (mFileBean == null) return;
        // An entry without a url counts as done and is not uploaded.
        if (mFileBean.getUrl() == null) {
            incrementProgressAndCheckDone(new PositionPair(position, position2),mFiles,position,position2);
            return;
        }
        String url = mFileBean.getUrl();
        PositionPair key = new PositionPair(position, position2);

        if (url.startsWith("https://files.example/")){
            String _url = url.replace("https://files.example/","");
            mFileBean.setUrl(_url);
            mFiles.set(index, mFileBean);
            incrementProgressAndCheckDone(key,mFiles,position,position2);
            return;
        }

        // The object name is the MD5 of name plus list index plus current millis, then "." and type, e.g.
        // "<md5>.jpg". fileName is prepended as is, with no separator added.
        String ObjectName = MD5Util.encrypt(mFileBean.getName() + index + System.currentTimeMillis()) +"."+ mFileBean.getType();
        String url_path = fileName + ObjectName;
        // The entry's url is used as the local file path, uploaded to url_path in the given
        // bucket.
        PutObjectRequest put = new PutObjectRequest(bucket, url_path,url);

        put.setProgressCallback((request, currentSize, totalSize) -> {
            // 进度回调
            Log.d(TAG, "Uploading: " + currentSize + "/" + totalSize);
        });

        // Completion arrives asynchronously, possibly on another thread, which is why counting
        // goes through the atomic counter in a concurrent map.
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "Upload success: " + request.getObjectKey());
                // After a successful upload the url holds the object key (fileName + ObjectName)
                // instead of the local path.
                mFileBean.setUrl(request.getObjectKey());
                mFiles.set(index, mFileBean);
                incrementProgressAndCheckDone(key,mFiles,position,position2);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Log.e(TAG, "Upload failed at index " + index); // 打印当前 index
                // This entry is never counted, so the slot's count stays below the list size;
                // onFailure fires once per failed entry and does not say which slot.
                if (mListener != null){mListener.onFailure();}
                if (clientExcepion != null) {
                    Log.e(TAG, "ClientException: " + clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    Log.e(TAG, "ServiceException: " + serviceException.getErrorCode());
                }
            }
        });
    }

    /**
     * 记录完成的文件进度
     * @param key position position2
     * @param mFiles 已迭代的文件
     * @param position pos
     * @param position2 pos2
     */
    private void incrementProgressAndCheckDone(
            PositionPair key,
            ArrayList<task_item.FileBean> mFiles,
            int position, int position2) {
        // 递增当前 key 的计数（无论回调在哪个线程）
        int current = mFileNumber2D.computeIfAbsent(key, k -> new AtomicInteger(0)).incrementAndGet();

        // onProgressNumber fires once per counted entry, before the completion check;
        // computeIfAbsent above creates a counter if none exists.
        if (mListener!= null){
            mListener.onProgressNumber();
        }

        // 检查是否完成所有任务
        if (current == mFiles.size()) {
            // 清理计数器
            mFileNumber2D.remove(key);
            // incrementAndGet hands out each value once, so only one caller sees current equal to
            // the size; e.g. with 3 entries the third counted entry builds the result, a new list
            // of toNoTagVersion() copies.
            ArrayList<task_item.FileBean> mData = new ArrayList<>();
            for (task_item.FileBean bean:mFiles){
                mData.add(bean.toNoTagVersion());
            }
            if (mListener != null){
                mListener.onSuccess(mData,position,position2);
            }
        }
    }

    /**
     * One listener for every slot; only onSuccess carries position and position2.
     */
    private onOSSCallback mListener;
    public void setOnOSSCallback(onOSSCallback callback) {
        this.mListener = callback;
    }
    public interface onOSSCallback{
        void onSuccess(ArrayList<task_item.FileBean> mFiles, int position, int position2);
        void onFailure();
        void onProgressNumber();
    }
}
