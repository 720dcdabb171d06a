/*
 * Shows a list of tags as "name number" labels and restyles them so that the tapped tag is marked
 * as selected. upDataList replaces the backing list and redraws it, and onBindViewHolder styles
 * each row from its TagData.selected flag. A tap clears every flag, sets the tapped row's flag,
 * redraws all rows and then reports the tag name and position to the listener set with
 * setOnItemClickListener. The list is kept by reference, so these selection changes also show up
 * in the caller's TagData objects.
 */
package com.example.tjhd.fragment.maintenance;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class MaintenanceTagListAdapter extends RecyclerView.Adapter<MaintenanceTagListAdapter.ViewHolder> {

	//  item点击事件
	public interface OnItemClickListener {
		void onItemClick(String name, int position);
	}

	private OnItemClickListener mListener;
	private ArrayList<TagData> items;
	/**
	 * A null argument becomes an empty list, so getItemCount and onBindViewHolder never
	 * dereference null after this call. The field starts out null, so this must run before the
	 * RecyclerView asks for the item count.
	 */
	public void upDataList(ArrayList<TagData> mList) {
		if (mList == null) {
			mList = new ArrayList<>();
		}
		items = mList;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public static class TagData{
		String name;
		String number;
		boolean selected;

		public TagData(String name, String number, boolean selected) {
			this.name = name;
			this.number = number;
			this.selected = selected;
		}

		public String getName() {
			return name;
		}

		public String getNumber() {
			return number;
		}

		public boolean isSelected(){
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setNumber(String number) {
			this.number = number;
		}
	}
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maintenance_tag_item, parent, false);
		return new ViewHolder(view);
	}

	@SuppressLint("NotifyDataSetChanged")
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		TagData data = items.get(position);
		// Name and number are joined with one space: name "A" with number "3" shows as "A 3".
		holder.mTvName.setText(data.getName()+" "+ data.getNumber());
		// Both branches set color, size, typeface and visibility, because a recycled holder
		// otherwise keeps the previous row's style. Selected rows get 18sp bold text and the
		// darker color; all other rows get 15sp normal text.
		if (data.isSelected()) {
			holder.mTvName.setTextColor(Color.parseColor("#FF424242"));
			holder.mView.setVisibility(View.GONE);
			holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			holder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			holder.mTvName.setTextColor(Color.parseColor("#FF666666"));
			holder.mView.setVisibility(View.GONE);
			holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			holder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}

		// Clearing all flags first leaves at most one tag selected. The full redraw is needed so
		// that the row selected earlier, which may be anywhere in the list, loses its bold style.
		// position is the value captured when the row was bound.
		holder.itemView.setOnClickListener(v -> {
			for (TagData item : items) {
				item.setSelected(false);
			}
			data.setSelected(true);
			notifyDataSetChanged();
			mListener.onItemClick(data.getName(), position);
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView mTvName;
		View mView;
		public ViewHolder(View itemView) {
			super(itemView);
			mTvName = itemView.findViewById(R.id.adapter_maintenance_tag_item_name);
			mView = itemView.findViewById(R.id.adapter_maintenance_tag_item_view);
		}
	}
}
