/*
 * Runs a two-step server check for the current user, started by postCheckIsWorker and shown on the
 * Activity passed to the constructor. The first request asks whether the user is a constructor.
 * Only when that reply says "true" and gives a usable con_eid does postCheckFreeze send a second
 * request for that id. If the second reply carries a remark, it appears in a HintDialogBase whose
 * buttons depend on type: one button opens MyIntegralActivity, another dials a number through
 * callPhone. Code 10101 leads to the login screen in both requests, and network failures are
 * ignored.
 */
package com.example.tjhd.fragment.maintenance;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.fragment.mainFragmentBidList;
import com.example.tjhd.fragment.mine.school.MyIntegralActivity;
import com.example.utils.TopWindowUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class maintenanceDialog {
	private Activity act;

	public maintenanceDialog(Activity activity) {
		act = activity;
	}

	public void postCheckIsWorker() {
		ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceEmergency_CheckIsWorker("V3Tj.MaintenanceEmergency.CheckIsWorker").enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
				String result = responseCode.getBodyString(response);
				String code_result = Utils_Json.getCode_result(result);
				switch (code_result) {
					case "200":
						String con_eid = "";
						// If "data" is missing or cannot be parsed, jsonObject stays null and is
						// passed to getStrVal unchanged.
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result).getJSONObject("data");
						} catch (JSONException ignored) {
						}
						String isConstructor = Utils_Json.getStrVal(jsonObject,"isConstructor");
						if (isConstructor.equals("true")) {
							con_eid = Utils_Json.getStrVal(jsonObject,"con_eid");
							// Both an empty con_eid and the literal text "null" count as absent,
							// so no freeze check is sent for them.
							if (!con_eid.isEmpty()&&!con_eid.equals("null")){
								postCheckFreeze(con_eid);
							}
						}
						break;
					// Clears every stored preference and finishes the tracked activities before
					// starting LoginActivity from act. The same sequence appears in
					// postCheckFreeze.
					case "10101":
						Utils_Sp.DeleteAll(act);
						ActivityCollectorTJ.finishAll(act);
						act.startActivity(new Intent(act, LoginActivity.class));
						break;
					default:
						Util.showToast(act, Utils_Json.getCode_msg(result));
						break;
				}
			}

			@Override
			public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {

			}
		});
	}

	private void postCheckFreeze(String con_eid) {
		ApiManager.getInstance().create(ApiService.class).postV3En_Bid_CheckFreeze("V3En.Bid.CheckFreeze", con_eid,"1").enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
				String result = responseCode.getBodyString(response);
				String code_result = Utils_Json.getCode_result(result);
				switch (code_result) {
					case "200":
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result).getJSONObject("data");
						} catch (JSONException ignored) {
						}
						String remark = Utils_Json.getStrVal(jsonObject,"remark");
						// Without a usable remark there is nothing to show, so the method returns
						// before type is read and no dialog appears.
						if (remark.isEmpty()||remark.equals("null")){
							return;
						}
						String type = Utils_Json.getStrVal(jsonObject,"type");
						// type chooses the buttons. "积分不足" gets a button that opens
						// MyIntegralActivity, "冻结" gets one that calls the phone number from this
						// reply, and any other type gets only a dismiss button. The listener is
						// set through HintDialogBase's static API after showDialog and compares
						// the text of the tapped button, so each label in showDialog must match
						// its check exactly.
						switch (type) {
							case "积分不足":
								HintDialogBase.showDialog(act, remark, "立即前往", "知道了");
								HintDialogBase.setOnClickListener(content -> {
									if (content.equals("立即前往")) {
										Intent intent = new Intent(act, MyIntegralActivity.class);
										act.startActivity(intent);
									}
								});
								break;
							case "冻结":
								// phone is read before the dialog opens so the click lambda can
								// capture it.
								String phone = Utils_Json.getStrVal(jsonObject,"phone");
								HintDialogBase.showDialog(act, remark, "呼叫专员", "知道了");
								HintDialogBase.setOnClickListener(content -> {
									if (content.equals("呼叫专员")) {
										callPhone(phone,act);
									}
								});
								break;
							default:
								HintDialogBase.showDialog(act, remark, "知道了");
								break;
						}
						break;
					case "10101":
						Utils_Sp.DeleteAll(act);
						ActivityCollectorTJ.finishAll(act);
						act.startActivity(new Intent(act, LoginActivity.class));
						break;
					default:
						Util.showToast(act, Utils_Json.getCode_msg(result));
						break;
				}
			}

			@Override
			public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {

			}
		});
	}

	/**
	 * Shows an explanation banner at the top, then requests CALL_PHONE, and dismisses the banner
	 * in both callbacks. The call popup from mainFragmentBidList opens only when all requested
	 * permissions are granted. A partial grant shows a toast and opens the permission settings
	 * page for the listed permissions instead.
	 */
	public static void callPhone(String phone,Activity activity){
		//实现拨号功能
		TopWindowUtils.show(activity, "电话权限使用说明:", "安居宝需要申请电话权限用于联系客服。拒绝或取消授权不影响使用其他服务");
		XXPermissions.with(activity)
				.permission(Manifest.permission.CALL_PHONE)
				.request(new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						TopWindowUtils.dismiss();
						if (all) {
							mainFragmentBidList.showCallPopup(phone, activity);
						} else {
							Util.showToast(activity, "获取部分权限成功，但部分权限未正常授予");
							XXPermissions.startPermissionActivity(activity, permissions);
						}
					}

					@Override
					public void onDenied(List<String> permissions, boolean never) {
						Util.showToast(activity, "权限获取失败");
						TopWindowUtils.dismiss();
					}
				});
	}
}
