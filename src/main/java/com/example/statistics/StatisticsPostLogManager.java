/*
 * Posts click and page records to the log service through one shared instance. initProducer builds
 * the service once, updateAccessKey sets the key id sent with each record, and addLog sends a
 * record without waiting.
 */
package com.example.statistics;

import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.services.ApiService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands click and page records to the log service, signed with the upload key that the
 * backend's STS answer gave.
 */
public class StatisticsPostLogManager {
    private static final StatisticsPostLogManager instance = new StatisticsPostLogManager();

    private ApiService service;
    private String accessKeyId = "";

    public static StatisticsPostLogManager getInstance() {
        return instance;
    }

    /**
     * Must run before addLog, which uses service without checking it; later calls keep the first
     * service.
     */
    public void initProducer() {
        if (service == null) {
            service = ApiManager.getBuriedInstance().create(ApiService.class);
        }
    }

    /**
     * Each addLog after this call sends the new key id.
     */
    public void updateAccessKey(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
    }

    public void addLog(StatisticsData data) {
        // The call runs in the background, and both its answer and any failure are dropped, so the
        // caller learns nothing of the outcome.
        service.postLog_AddLog("Log.AddLog", accessKeyId, data.toMap()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
