/*
 * Shows process-acceptance records in a RecyclerView, one row per acceptanceData entry. upDataList
 * swaps in the list and redraws. onBindViewHolder reads the row's JSON fields into the views
 * cached by mViewHolder, then sets the status colour and the reminder banner. It also wires a
 * click that reports the position, main_id and mall_group to the OnItemClickListener given through
 * setOnItemClickListener. A non-empty name on an entry shows a header above that row; an empty
 * name shows a plain spacer view instead.
 */
package com.example.tjhd.project_details.process_acceptance.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class processAcceptanceListAdapter extends RecyclerView.Adapter<processAcceptanceListAdapter.mViewHolder> {
	
	/**
	 * Set only by upDataList, which replaces null input with an empty list.
	 */
	private ArrayList<acceptanceData> mData;
	/**
	 * Used only to look up colour resources while binding.
	 */
	private Activity act;
	/**
	 * Receives row clicks; it is set through setOnItemClickListener.
	 */
	private OnItemClickListener mListener;
	
	public processAcceptanceListAdapter(Activity activity) {
		act = activity;
	}
	
	/**
	 * Keeps the given list itself as the backing data, with no copy, and redraws every row.
	 * Passing null shows an empty list.
	 */
	public void upDataList(ArrayList<acceptanceData> arrayList) {
		if (arrayList == null) {
			mData = new ArrayList<>();
		} else {
			mData = arrayList;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_process_acceptance_list_item, parent, false);
		return new mViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(mViewHolder holder, final int position) {
		final JSONObject jsonObject = mData.get(position).getJsonObject();
		String title = mData.get(position).getName();
		final String mall_group = mData.get(position).getMall_group();
		// Both views get an explicit visibility on every bind because a recycled holder keeps the
		// state of the row it showed before.
		if (title.isEmpty()) {
			holder.mTitleLinear.setVisibility(View.GONE);
			holder.mView.setVisibility(View.VISIBLE);
		} else {
			holder.mTitleLinear.setVisibility(View.VISIBLE);
			holder.mView.setVisibility(View.GONE);
			holder.mTitleTv.setText(title);
		}
		
		String name = Utils_Json.getStrVal(jsonObject, "name");
		String status_name = Utils_Json.getStrVal(jsonObject, "status_name");
		String status = Utils_Json.getStrVal(jsonObject, "status");
		final String activity_id = Utils_Json.getStrVal(jsonObject, "main_id");
		String remind_info = Utils_Json.getStrVal(jsonObject, "remind_info");
		JSONArray apply_user_name = Utils_Json.getJSONArrayVal(jsonObject, "apply_user_name");
		String last_accept_user_name = Utils_Json.getStrVal(jsonObject, "last_accept_user_name");
		String last_check_user_name = Utils_Json.getStrVal(jsonObject, "last_check_user_name");
		holder.mTvName.setText(name);
		holder.mTvType.setText(status_name);
		// Applicant names come from a JSON array joined by getUserName; the acceptor and verifier
		// are single strings.
		holder.mTvApplicant.setText("申请人：" + getUserName(apply_user_name));
		holder.mTvAcceptor.setText("验收人：" + last_accept_user_name);
		holder.mTvVerify.setText("核实人：" + last_check_user_name);
		
		// Status "4" gives a teal label, "5" gives grey, and every other value keeps the orange
		// default.
		int color = Color.parseColor("#FFA200");
		if (status.equals("4")) {
			color = Color.parseColor("#4DE9C9");
		} else if (status.equals("5")) {
			color = Color.parseColor("#999999");
		}
		holder.mTvType.setTextColor(color);
		// The reminder banner appears only when remind_info is non-empty. Statuses "3" and "7" get
		// the yellow background, icon and text colour; any other status gets the green set.
		if (remind_info.isEmpty()) {
			holder.mLinearHint.setVisibility(View.GONE);
		} else {
			holder.mLinearHint.setVisibility(View.VISIBLE);
			holder.mLinearHintTv.setText(remind_info);
			if (status.equals("3") || status.equals("7")) {
				holder.mLinearHint.setBackgroundResource(R.drawable.bg_yellow);
				holder.mLinearHintImage.setImageResource(R.drawable.activity_visible_set_image);
				holder.mLinearHintTv.setTextColor(act.getResources().getColor(R.color.cFF9600));
			} else {
				holder.mLinearHint.setBackgroundResource(R.drawable.bg_green);
				holder.mLinearHintImage.setImageResource(R.drawable.activity_registered_ywc);
				holder.mLinearHintTv.setTextColor(act.getResources().getColor(R.color.c4DE8C8));
			}
		}
		
		// A new listener is attached on each bind so that the captured position, main_id and
		// mall_group match the row now shown.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onItemClick(position, activity_id, mall_group);
			}
		});
	}
	
	/**
	 * Joins the array's strings with a full-width comma, so ["A","B","C"] becomes "A，B，C". An
	 * entry that throws JSONException is left out, and an empty array gives an empty string.
	 */
	private String getUserName(JSONArray jsonArray) {
		String names = "";
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				if (names.isEmpty()) {
					names = jsonArray.getString(i);
				} else {
					names += "，" + jsonArray.getString(i);
				}
			} catch (JSONException e) {
			}
		}
		
		return names;
	}
	
	@Override
	public int getItemCount() {
		return mData.size();
	}
	
	/**
	 * Looks up each child view once when the row is inflated, so binding does no findViewById
	 * calls.
	 */
	public static class mViewHolder extends RecyclerView.ViewHolder {
		TextView mTvName;
		TextView mTvType;
		TextView mTvApplicant;
		TextView mTvAcceptor;
		LinearLayout mLinearHint;
		ImageView mLinearHintImage;
		TextView mLinearHintTv;
		View mView;
		TextView mTitleTv;
		TextView mTvVerify;
		LinearLayout mTitleLinear;
		
		public mViewHolder(View itemView) {
			super(itemView);
			mTvName = itemView.findViewById(R.id.adapter_process_acceptance_list_item_name);
			mTvType = itemView.findViewById(R.id.adapter_process_acceptance_list_item_type);
			mTvApplicant = itemView.findViewById(R.id.adapter_process_acceptance_list_item_applicant);
			mTvAcceptor = itemView.findViewById(R.id.adapter_process_acceptance_list_item_acceptor);
			mLinearHint = itemView.findViewById(R.id.adapter_process_acceptance_list_item_hint);
			mLinearHintImage = itemView.findViewById(R.id.adapter_process_acceptance_list_item_hint_image);
			mLinearHintTv = itemView.findViewById(R.id.adapter_process_acceptance_list_item_hint_tv);
			mTitleTv = itemView.findViewById(R.id.adapter_process_acceptance_list_item_title);
			mTitleLinear = itemView.findViewById(R.id.adapter_process_acceptance_list_item_title_linear);
			mView = itemView.findViewById(R.id.adapter_process_acceptance_list_item_title_linear_view);
			mTvVerify = itemView.findViewById(R.id.adapter_process_acceptance_list_item_verify);
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position, String id, String mall_group);
	}
	
	/**
	 * One list entry: the record's JSON, the header text to show above it (empty for none) and the
	 * mall_group value handed back on click.
	 */
	public static class acceptanceData {
		JSONObject jsonObject;
		String name;
		String mall_group;
		
		public acceptanceData(JSONObject jsonObject, String name, String mall_group) {
			this.jsonObject = jsonObject;
			this.name = name;
			this.mall_group = mall_group;
		}
		
		public JSONObject getJsonObject() {
			return jsonObject;
		}
		
		public String getName() {
			return name;
		}
		
		public String getMall_group() {
			return mall_group;
		}
	}
}
