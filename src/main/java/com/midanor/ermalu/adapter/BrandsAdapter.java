/*
 * Shows grouped brand data in a RecyclerView by flattening each BrandItemBean section into one
 * header row followed by one row per child logo. No position table is stored: the count and lookup
 * methods rescan the section list on each call to map a flat position back to a section and child
 * index. getItemViewType chooses the layout through isHeader, and onBindViewHolder uses the
 * section and relative lookups to pick the bean to show.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.BrandItemBean;
import com.midanor.ermalu.ui.activity.AllBrandActivity;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;

import java.util.List;

public class BrandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_BRAND = 1;

    private Context context;

    /**
     * Sections in display order; section k's header sits at the sum of (1 + child count) over
     * earlier sections.
     */
    private List<BrandItemBean> datas;

    public BrandsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference without notifying, and every lookup reads datas directly, so it
     * must be set before the list asks for its item count.
     */
    public void setDatas(List<BrandItemBean> datas) {
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_brand_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }
        if (viewType == TYPE_BRAND) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_brand_item, parent, false);
            viewHolder = new BrandViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            final BrandItemBean item = datas.get(getSectionByPosition(position));
            ((HeaderViewHolder) holder).bindData(item);
            // Only the first header shows the all-brands link; both branches set visibility
            // because a recycled holder may carry the other state.
            if (position == 0) {
                ((HeaderViewHolder) holder).tvBrandAll.setVisibility(View.VISIBLE);
            }else {
                ((HeaderViewHolder) holder).tvBrandAll.setVisibility(View.GONE);
            }
        }
        if (holder instanceof BrandViewHolder) {
            // With sections of 2 and 3 children, position 4 gives section 1 and child 0.
            final BrandItemBean item = datas.get(getSectionByPosition(position));
            ((BrandViewHolder) holder).bindData(item.getChild().get(getRelativePosition(position)));
        }
    }

    @Override
    public int getItemCount() {
        // Starting at the section count adds one header per section; children of 2 and 3 give 2 +
        // 5 = 7 rows.
        int count = datas.size();
        for (int i = 0; i < datas.size(); i++) {
            List<BrandItemBean.ChildBean> child = datas.get(i).getChild();
            count += child.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ?  TYPE_HEADER : TYPE_BRAND;
    }

    /**
     * 判断当前位置是否为分组头部位置
     */
    public boolean isHeader(int position) {
        // itemCount tracks the current section's header position; with children 2 and 3 it takes 0
        // then 3, so only 0 and 3 return true.
        int itemCount = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (itemCount == position) return true;
            itemCount = itemCount + 1 + datas.get(i).getChild().size();
        }
        return false;
    }

    /**
     * 根据当前位置获取所在分组的索引
     */
    public int getSectionByPosition(int position) {
        int countItems = 0;
        int section = 0;
        for (int i = 0; i < datas.size(); i++) {
            // Keeps the last section whose header starts at or before position: with headers at 0
            // and 3, position 2 gives 0 and positions 3 to 6 give 1.
            if (countItems <= position) {
                section = i;
            }
            countItems = countItems + 1 + datas.get(i).getChild().size();
        }
        return section;
    }

    /**
     * 根据当前位置获取子项在所在分组中的相对position 通过该position可以设置显示在item上的数据
     */
    public int getRelativePosition(int position) {
        int countItems = 0;
        for (int i = 0; i < datas.size(); i++) {
            // Offset past the header of the first section whose range passes this test: with
            // children 2 and 3, position 2 gives 2-0-1 = 1, and position 4 fails the first test (4
            // > 3) then gives 4-3-1 = 0. It is only called for child positions.
            if (position <= countItems + datas.get(i).getChild().size() + 1) {
                return position - countItems - 1;
            }
            countItems = countItems + datas.get(i).getChild().size() + 1;
        }
        return 0;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvBrandAll;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvBrandAll = itemView.findViewById(R.id.tv_brand_all);
        }

        public void bindData(BrandItemBean header) {
            tvTitle.setText(header.getName());

            // Each bind sets a new listener, replacing the one from the holder's previous use.
            tvBrandAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllBrandActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView draweeView;
        public BrandViewHolder(View itemView) {
            super(itemView);
            draweeView = itemView.findViewById(R.id.brand_drawee_view);
        }

        public void bindData(final BrandItemBean.ChildBean child) {
            Uri imgUri = Uri.parse(child.getPhoto());
            draweeView.setImageURI(imgUri);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    // The tapped child's id is appended to the page URL passed under the url
                    // extra.
                    intent.putExtra("url","https://m.shop.example/?control=pinpaiContent&id="+child.getId());
                    context.startActivity(intent);
                }
            });
        }
    }
}
