/*
 * Shows each entry of a material order as one row, reading the entry's fields from the JSON it
 * carries through the static json helper. The order screen uses the same helper when it builds its
 * photo list and its submit body. updataList swaps in the whole list, and taps go to the single
 * listener set with setOnItemClickListener, which receives the row's position at the moment of the
 * tap.
 */
package com.example.tjhd.project_details.material_control.dailyRecord.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.tjhd.R;
import com.example.tjhd.material_plan.constructor.material_item_data;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entries of a material order: picture, name, brand / spec / unit, and quantity × unit price
 * = subtotal. A row tap and a picture tap are passed on with the row's position.
 */
public class materialPlaceOrderAdapter extends RecyclerView.Adapter<materialPlaceOrderAdapter.ViewHolder> {
    private final Activity act;
    /**
     * The list is kept by reference and not copied. When the caller later adds or replaces
     * entries, the rows change once the caller calls notifyDataSetChanged.
     */
    private ArrayList<material_item_data> items = new ArrayList<>();
    private OnItemClickListener mListener;

    public materialPlaceOrderAdapter(Activity act) {
        this.act = act;
    }

    public void updataList(ArrayList<material_item_data> list) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
        items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /** The entry's material JSON; an empty object when it does not parse. */
    public static JSONObject json(material_item_data item) {
        try {
            return new JSONObject(item.getJson());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.adapter_material_place_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        material_item_data item = items.get(position);
        JSONObject json = json(item);
        holder.name.setText(Utils_Json.getStrVal(json, "name"));
        StringBuilder spec = new StringBuilder();
        // Empty values are skipped, and " / " goes only between values that are kept. For example,
        // brand "A", spec "" and unit "m" give "A / m".
        for (String key : new String[]{"brand_name", "spec", "unit"}) {
            String value = Utils_Json.getStrVal(json, key);
            if (!value.isEmpty()) {
                spec.append(spec.length() == 0 ? "" : " / ").append(value);
            }
        }
        holder.spec.setText(spec.toString());
        holder.number.setText("数量：" + item.getNumber() + "  单价：" + Utils_Json.getStrVal(json, "budget_price_tax")
                + "  小计：" + item.getSubtotal());
        String image = Utils_Json.getStrVal(json, "image");
        // With no picture the view is hidden, so nothing is loaded and the image tap cannot fire
        // for that row.
        if (image.isEmpty()) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // The stored value is a path, appended to a fixed address prefix. If the load fails,
            // the no-data drawable is shown in its place.
            Glide.with(act).load("https://oss.example/" + image).error(R.drawable.fragment_data_list_item_nodata).into(holder.image);
        }
        // The position is read when the tap happens, not when the row is bound. A row that has
        // moved since binding therefore reports its current place.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.image.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onImageClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onImageClick(int position);
    }

    /**
     * Looks up the row's four views once, when the holder is created, for reuse across bindings.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView spec;
        final TextView number;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.adapter_material_place_order_item_image);
            name = v.findViewById(R.id.adapter_material_place_order_item_name);
            spec = v.findViewById(R.id.adapter_material_place_order_item_spec);
            number = v.findViewById(R.id.adapter_material_place_order_item_number);
        }
    }
}
