/*
 * Draws a copy of the company header pinned to the top of the list for the company that owns the
 * first visible row. When the next company's own row comes up under the pinned header, the header
 * is pushed up so the two never overlap. Each draw pass inflates a new header view, sizes it with
 * measureAndLayout and draws it onto the canvas. It never attaches the view to the list.
 */
package com.example.tjhd.project_details.contract;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.contract.adapter.SelectContractAdapter;

/**
 * 悬浮标题
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Maps adapter positions to items, so it must be the same adapter the RecyclerView shows.
     */
    private SelectContractAdapter adapter;

    public StickyHeaderDecoration(SelectContractAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                           @NonNull RecyclerView.State state) {
        // The cast requires the list to use a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition == RecyclerView.NO_POSITION) return;

        // 获取当前显示的公司
        SelectContractAdapter.Company currentCompany = getCurrentCompany(firstVisiblePosition);
        // No header is drawn when no Company exists at or above the first visible row.
        if (currentCompany == null) return;

        // 创建悬浮标题视图
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false, so the view is never added to the list; it is only used to draw.
        View headerView = inflater.inflate(R.layout.adapter_select_contract_item_company, parent, false);
        TextView tvName = headerView.findViewById(R.id.tvName);
        tvName.setText(currentCompany.name);

        // 测量布局
        measureAndLayout(headerView, parent);

        // 绘制悬浮标题
        int companyHeaderHeight = headerView.getMeasuredHeight();
        // The header height is only known after measureAndLayout; an inflated but unattached view
        // has zero size until it is measured and laid out.
        View nextCompanyView = findNextCompanyView(parent, firstVisiblePosition);

        // 计算悬浮标题的位置y坐标
        int translationY = 0;
        if (nextCompanyView != null) {
            int nextCompanyTop = nextCompanyView.getTop();
            // For example, with a header 60px tall and the next company row at top 40,
            // translationY is 40 - 60 = -20. The header is drawn 20px higher so its bottom meets
            // that row; at a top of 60 or more it stays at 0.
            if (nextCompanyTop < companyHeaderHeight) {
                // 随着下一个公司项上移，悬浮标题上移
                translationY = nextCompanyTop - companyHeaderHeight;
            }
        }

        // Saving and restoring keeps the translation from affecting anything drawn later on this
        // canvas.
        c.save();
        c.translate(0, translationY);
        headerView.draw(c);
        c.restore();
    }

    /***
     * 返回当前显示的公司开始数据
     * @param firstVisiblePosition
     * @return
     */
    private SelectContractAdapter.Company getCurrentCompany(int firstVisiblePosition) {
        // Fast path for when the first visible row is itself a company header.
        Object item = adapter.getItem(firstVisiblePosition);
        if (item instanceof SelectContractAdapter.Company) {
            return (SelectContractAdapter.Company) item;
        }
        // 查找第一个可见项所属的Company
        for (int i = firstVisiblePosition; i >= 0; i--) {
            Object obj = adapter.getItem(i);
            if (obj instanceof SelectContractAdapter.Company) {
                return (SelectContractAdapter.Company) obj;
            }
        }
        return null;
    }

    /**
     * 找到当前显示的有二个company开始
     * @param parent
     * @param firstVisiblePosition
     * @return
     */
    private View findNextCompanyView(RecyclerView parent, int firstVisiblePosition) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows at or before the first visible position are skipped, so the current company's
            // own row is never treated as the next one.
            if (position > firstVisiblePosition) {
                Object item = adapter.getItem(position);
                if (item instanceof SelectContractAdapter.Company) {
                    return child;
                }
            }
        }
        return null;
    }

    private void measureAndLayout(View view, RecyclerView parent) {
        // 测量
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);

        // 布局
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
