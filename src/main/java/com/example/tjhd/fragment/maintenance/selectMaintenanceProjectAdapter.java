/*
 * Lists projects given as JSON objects and puts a check image on the row whose global_id equals
 * the selected id. upDataList sets the rows, the selected id and a type string. Type "0" shows
 * completion and warranty dates; any other type shows a deadline status built from stage,
 * contract_start_date, wg_deadline and report_finish_date. A tap makes that row's global_id the
 * selection, reports global_id, project name and enterprise_eid to the listener, and redraws every
 * row so the old check image is cleared.
 */
package com.example.tjhd.fragment.maintenance;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

public class selectMaintenanceProjectAdapter extends RecyclerView.Adapter<selectMaintenanceProjectAdapter.ViewHolder> {

	//  item点击事件
	public interface OnItemClickListener {
		void onItemClick(String global_id, String project_name, String enterprise_eid);
	}

	private OnItemClickListener mListener;
	private ArrayList<JSONObject> items;
	private String select_global_id="";
	private String type;

	/**
	 * global_id and type must not be null, because onBindViewHolder calls equals on both. The list
	 * is kept by reference, and a null list becomes an empty one.
	 */
	public void upDataList(ArrayList<JSONObject> mList,String global_id,String type) {
		if (mList == null) {
			mList = new ArrayList<>();
		}
		items = mList;
		this.select_global_id = global_id;
		this.type = type;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_maintenance_project, parent, false);
		return new ViewHolder(view);
	}

	@SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// This is worked out on every bind because holders are recycled. With 3 items, only
		// position 2 shows mView.
		holder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
		JSONObject jsonObject = items.get(position);
		String project_name = Utils_Json.getStrVal(jsonObject, "project_name");
		String global_id = Utils_Json.getStrVal(jsonObject, "global_id");
		String enterprise_eid = Utils_Json.getStrVal(jsonObject, "enterprise_eid");
		if (select_global_id.equals(global_id)) {
			holder.mImageView.setImageResource(R.drawable.activity_create_enterprise_xz);
		} else {
			holder.mImageView.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
		}
		holder.mTvName.setText(project_name);

		// In the "0" branch, both p3_time (completion) and expire_date (warranty) go through
		// DateUtils.changeYearsMoonDayT, and the warranty row is made visible.
		if (type.equals("0")){
			holder.mTvWarrantyDateLinear.setVisibility(View.VISIBLE);
			holder.mTvCompletionDateHead.setText("竣工日期：");
			String expire_date = Utils_Json.getStrVal(jsonObject, "expire_date");
			String p3_time = Utils_Json.getStrVal(jsonObject, "p3_time");
			holder.mTvCompletionDate.setText(DateUtils.changeYearsMoonDayT(p3_time));
			holder.mTvWarrantyDate.setText(DateUtils.changeYearsMoonDayT(expire_date));
		}else {
			String stage = Utils_Json.getStrVal(jsonObject, "stage");
			String contract_start_date = Utils_Json.getStrVal(jsonObject, "contract_start_date");
			holder.mTvWarrantyDateLinear.setVisibility(View.GONE);

			String content="";
			String color="";
			// A P1 project whose contract_start_date is empty or "null" blanks the header and
			// shows only the notice text, in the pale color.
			if(stage.equals("P1") && (contract_start_date.isEmpty() || contract_start_date.equals("null"))){
				holder.mTvCompletionDateHead.setText("");
				content="未录入数字总包合同";
				color="#B8C3CE";
			}else {
				holder.mTvCompletionDateHead.setText("完工期限：");
				String wg_deadline = Utils_Json.getStrVal(jsonObject, "wg_deadline");
				// A missing wg_deadline leaves content empty, so the row shows the header with no
				// status text in blue.
				if (wg_deadline.isEmpty() || wg_deadline.equals("null")){
					color="#409DFE";
				}else {
					// A negative value means overdue: -5 gives "已延期5天" in red. A value of 0 or
					// more shows the days still remaining, for example 12 gives "距完工还剩12天". Once
					// report_finish_date is set, the same number is shown as days since completion
					// instead.
					int error=Util.convertInt(wg_deadline);
					if (error<0){
						content="已延期"+Math.abs(error)+"天";
						color="#FF5050";
					}else {
						String report_finish_date = Utils_Json.getStrVal(jsonObject, "report_finish_date");
						if (report_finish_date.isEmpty() || report_finish_date.equals("null")) {
							content = "距完工还剩"+error+"天";
						}else {
							content = "已完工"+error+"天";
						}
						color="#409DFE";
					}
				}
			}
			// Every path in this branch sets both content and color, so a recycled row never keeps
			// the previous row's status.
			holder.mTvCompletionDate.setText(content);
			holder.mTvCompletionDate.setTextColor(Color.parseColor(color));
		}

		// The selection is updated before the listener is called, and the redraw after it moves
		// the check image to this row.
		holder.itemView.setOnClickListener(v -> {
			select_global_id = global_id;
			mListener.onItemClick(global_id,project_name,enterprise_eid);
			notifyDataSetChanged();
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView mTvName,mTvCompletionDateHead,mTvCompletionDate,mTvWarrantyDate;
		View mView;
		ImageView mImageView;
		LinearLayout mTvWarrantyDateLinear;
		public ViewHolder(View itemView) {
			super(itemView);
			mTvName = itemView.findViewById(R.id.adapter_select_maintenance_project_name);
			mTvCompletionDate = itemView.findViewById(R.id.adapter_select_maintenance_project_completion_date);
			mTvWarrantyDate = itemView.findViewById(R.id.adapter_select_maintenance_project_warranty_date);
			mView = itemView.findViewById(R.id.adapter_select_maintenance_project_view);
			mImageView = itemView.findViewById(R.id.adapter_select_maintenance_project_xz);
			mTvWarrantyDateLinear = itemView.findViewById(R.id.adapter_select_maintenance_project_warranty_date_linear);
			mTvCompletionDateHead = itemView.findViewById(R.id.adapter_select_maintenance_project_completion_date_head);
		}
	}
}
