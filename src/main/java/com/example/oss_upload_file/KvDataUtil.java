/*
 * Wraps the key-value store in MyApplication.mkvData behind static put/get pairs, each pair bound
 * to one fixed string key. Getters return a default when the key has not been written: an empty
 * string for text values and 0 for integers. Nothing is cached here, so each get reads the store
 * and sees the latest put for the same key.
 */
package com.example.oss_upload_file;

import com.example.application.MyApplication;

public class KvDataUtil {

	public static void PutQuestion(String data){
		// Stored under the key "isExam"; GetQuestion reads back the same key.
		MyApplication.mkvData.encode("isExam",data);
	}
	public static String GetQuestion(){
		return MyApplication.mkvData.decodeString("isExam","");
	}

	// 用户信息
	public static void PutUserInfoAccidToken(String Accid,String Token){
		// Accid and token go under two separate keys and are read back by the two getters below
		// independently.
		MyApplication.mkvData.encode("userInfo_accid",Accid);
		MyApplication.mkvData.encode("userInfo_token",Token);
	}
	public static String GetUserInfoAccid(){
		return MyApplication.mkvData.decodeString("userInfo_accid","");
	}
	public static String GetUserInfoToken(){
		return MyApplication.mkvData.decodeString("userInfo_token","");
	}

	public static void PutBuilderProgressWidth(int data){
		MyApplication.mkvData.encode("builderProgressWidth",data);
	}
	public static int GetBuilderProgressWidth(){
		// An unset key also yields 0, so a stored 0 and no stored value read the same.
		return MyApplication.mkvData.decodeInt("builderProgressWidth",0);
	}

	public static void PutProjectProgressWidth(int data){
		MyApplication.mkvData.encode("projectProgressWidth",data);
	}
	public static int GetProjectProgressWidth(){
		return MyApplication.mkvData.decodeInt("projectProgressWidth",0);
	}
	public static void PutProjectConstructionProgressWidth(int data){
		MyApplication.mkvData.encode("projectConstructionProgressWidth",data);
	}
	public static int GetProjectConstructionProgressWidth(){
		return MyApplication.mkvData.decodeInt("projectConstructionProgressWidth",0);
	}
	public static void PutProjectTodayProgress(String data){
		MyApplication.mkvData.encode("project_today_progress",data);
	}
	public static String GetProjectTodayProgress(){
		return MyApplication.mkvData.decodeString("project_today_progress","");
	}

	// 材料管理 - 列表宽度
	public static void PutMaterialControlListWidth(int data){
		MyApplication.mkvData.encode("MaterialControlListWidth",data);
	}
	public static int GetMaterialControlListWidth(){
		return MyApplication.mkvData.decodeInt("MaterialControlListWidth",0);
	}

}
