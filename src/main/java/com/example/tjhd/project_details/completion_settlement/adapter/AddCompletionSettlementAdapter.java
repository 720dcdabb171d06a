/*
 * Shows each settlement item as a card with a numbered title, a text box limited to 500
 * characters, a draggable grid of attached files and a delete button. The caller's list is held by
 * reference, so text edits, file reordering and deletions change those same addMattersItem objects
 * and that list. Tapping the grid slot after the last file is passed to the registered
 * OnItemClickListener with the card position and the label "添加图片". Tapping a file opens an image
 * pager, a video player or a file viewer. setOnItemClickListener must be called before a user can
 * tap that slot.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.file.FileLoadingDialog;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.image.ImagePagerActivity;
import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.data.addMattersItem;
import com.example.tjhd.project_details.construction_process.progress.adapter.task_GridAdapter;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;
import com.example.tjhd_hy.project.utils.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddCompletionSettlementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private OnItemClickListener mListener;
    private ArrayList<String> mImagePaths;
    private Activity activity;
    /**
     * Holds the caller's list itself, not a copy; null until updataList runs, and getItemCount
     * reports 0 until then.
     */
    private ArrayList<addMattersItem> mDatas;

    public AddCompletionSettlementAdapter(Activity activity, ArrayList<String> mImagePaths) {
        this.activity = activity;
        this.mImagePaths = mImagePaths;
    }

    public void updataList(ArrayList<addMattersItem> arrayList){
        mDatas = arrayList == null ? new ArrayList<>() : arrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType always returns TYPE_ITEM, so this is the only layout that gets inflated.
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_completion_settlement_adapter, parent, false);
                viewHolder = new Item_two_ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        addMattersItem mItem = mDatas.get(position);
        Item_two_ViewHolder itemHolder = (Item_two_ViewHolder) holder;

        // A recycled holder still carries the watcher of the item it showed before; removing it
        // before setText stops the new text from being written into that earlier item.
        if (itemHolder.mEditText.getTag() != null && itemHolder.mEditText.getTag() instanceof TextWatcher) {
            itemHolder.mEditText.removeTextChangedListener((TextWatcher) itemHolder.mEditText.getTag());
        }
        itemHolder.mEditText.setText(mItem.getContent());

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the trimmed text fires this watcher again, but the new length is exactly
                // 500, so the trim does not repeat. The cursor is placed at the end of the kept
                // text.
                if (s.length() > 500) {
                    itemHolder.mEditText.setText(s.toString().substring(0, 500));
                    itemHolder.mEditText.setSelection(500);
                    Toast.makeText(activity, "输入字数已达上限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies every change back into the item, so the item's content always matches the
                // box.
                mItem.setContent(itemHolder.mEditText.getText().toString());
            }
        };
        itemHolder.mEditText.addTextChangedListener(textWatcher);
        itemHolder.mEditText.setTag(textWatcher);

        //文件适配器
        List<task_item.FileBean> mFile_arr = mItem.getFiles();
        itemHolder.dragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid adapter works on the item's own file list, so the reordering below changes what
        // the item stores.
        task_GridAdapter gridAdapter = new task_GridAdapter(mFile_arr, activity, activity, mImagePaths);
        gridAdapter.update();
        itemHolder.dragGridView.setAdapter(gridAdapter);

        //拖动调整文件顺序
        itemHolder.dragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                //已经是最后一个，禁止拖动
                if (to == mFile_arr.size() || from == mFile_arr.size()) return;
                task_item.FileBean temp = mFile_arr.get(from);
                // Moves the dragged file to index to with adjacent swaps and shifts the files in
                // between by one. For example, [A,B,C,D] with from=0 and to=2 becomes [B,A,C,D]
                // and then [B,C,A,D], and A ends at index 2.
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFile_arr, i, i - 1);
                    }
                }
                mFile_arr.set(to, temp);
                gridAdapter.update();
            }
        });

        itemHolder.dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                if (position1 == mFile_arr.size()) {
                    mListener.onItemClick(position, "添加图片");
                } else {
                    // The pager gets only the image files, so the index of the tapped file in the
                    // grid differs from its index in the pager. For files [img1, pdf, img2],
                    // tapping img2 (grid index 2) gives list [img1, img2] and index 1. If two
                    // images share a URL, the later match sets the index.
                    if (Util.Image(mFile_arr.get(position1).getUrl())) {
                        //遍历出其他图片和获取当前图片的position
                        ArrayList<String> list = new ArrayList<>();
                        int Imageposition = 0;
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            if (Util.Image(mFile_arr.get(i).getUrl())) {
                                //获取当前图片的position
                                if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position1).getUrl())) {
                                    Imageposition = list.size();
                                }
                                //获取其他图片
                                list.add(mFile_arr.get(i).getUrl());

                            }
                        }
                        imageBrower(Imageposition, list);
                    } else if (Util.MP4(mFile_arr.get(position1).getUrl())) {
                        Intent intent = new Intent(activity, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr.get(position1).getUrl());
                        activity.startActivity(intent);
                    } else {
                        //文件
                        String url = mFile_arr.get(position1).getUrl();
                        // URLs starting with "http" go through the remote loader with the file's
                        // name. Any other URL is opened as a local file.
                        String str = url.substring(0, 4);
                        if (str.equals("http")) {
                            PictureVideoFilesLoadingUtil.FileLoading(activity, url, mFile_arr.get(position1).getName());
                        } else {
                            FileLoadingDialog.OpenFile(activity, url);
                        }
                    }
                }
            }
        });

        itemHolder.mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this card was bound. Rebinding every card
                // afterwards renumbers the titles.
                mDatas.remove(position);
                notifyDataSetChanged();
            }
        });

        // Titles are numbered from 1 by adapter position, so they shift after a deletion.
        itemHolder.mTvTitle.setText("事项" + (position + 1));

    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }


    /*
     *打开图片查看器
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);// 图片url地址
        intent.putExtra("image_index", position);// 当前点击图片的位置
        activity.startActivity(intent);
    }

    public class Item_two_ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvDelete;
        EditText mEditText;
        DragGridView dragGridView;
        TextView mTvTitle;

        public Item_two_ViewHolder(View itemView) {
            super(itemView);
            mTvDelete = itemView.findViewById(R.id.add_completion_settlement_adapter_delete);
            mEditText = itemView.findViewById(R.id.add_completion_settlement_adapter_edit);
            dragGridView = itemView.findViewById(R.id.add_completion_settlement_adapter_drag);
            mTvTitle = itemView.findViewById(R.id.add_completion_settlement_adapter_title);
        }
    }

    public interface OnItemClickListener {
        /**
         * The first argument is the bound card position and the second is an action label such as
         * "添加图片".
         */
        void onItemClick(int id, String postion);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
