/*
 * Lists categories in a RecyclerView, one row per CategoriesBean, each with a background image and
 * a FlowLayout of clickable sub-category labels. Every bind rebuilds the labels from the bean's
 * children and then asks the FlowLayout to realign them. Tapping the image or a label opens
 * ProductListActivity with the tapped name as title and a map holding its id under pid.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.CategoriesBean;
import com.midanor.ermalu.ui.activity.ProductListActivity;
import com.midanor.ermalu.ui.view.FlowLayout;
import com.midanor.ermalu.utils.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    /**
     * One row per element; it must be set before the list asks for its item count, since
     * getItemCount reads it directly.
     */
    private List<CategoriesBean> datas;

    public CategoriesAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<CategoriesBean> datas) {
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout exists, so viewType is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_big, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bindView(datas.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView draweeView;
        private FlowLayout tagsLayout;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            draweeView = itemView.findViewById(R.id.bg_category);
            tagsLayout = itemView.findViewById(R.id.flowlayout);
        }

        public void bindView(final CategoriesBean bean) {
            //图片
            Uri uri = Uri.parse(bean.getPhoto());
            draweeView.setImageURI(uri);
            //标签
            List<CategoriesBean.ChildBean> items = bean.getChild();
            // Holders are recycled, so labels left from the previous category are cleared before
            // new ones are added.
            tagsLayout.removeAllViews();
            for (final CategoriesBean.ChildBean item : items) {
                // Each label has a fixed 30dp height and a wrapped width, with 8dp margin and 8dp
                // padding on each side, so a label's footprint is its text width plus 32dp.
                int labelHeight = Util.dp2px(context, 30);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
                lp.setMargins(Util.dp2px(context, 8),0,Util.dp2px(context, 8),0);
                TextView tv = new TextView(context);
                tv.setPadding(Util.dp2px(context, 8),0,Util.dp2px(context, 8),0);
                // Only is_tuijian equal to 1 gets the red highlight; any other value gets the dark
                // gray.
                if (item.getIs_tuijian() == 1) {
                    tv.setTextColor(Color.parseColor("#FF3030"));
                }else {
                    tv.setTextColor(Color.parseColor("#333333"));
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setText(item.getName());
                tv.setGravity(Gravity.CENTER_VERTICAL);
                // A single line keeps the text within the fixed 30dp label height.
                tv.setLines(1);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProductListActivity.class);
                        intent.putExtra("title", item.getName());
                        // HashMap is Serializable while the Map interface is not, so the cast
                        // selects the Serializable overload of putExtra.
                        Map<String, String> params = new HashMap<>();
                        params.put("pid", String.valueOf(item.getId()));
                        intent.putExtra("params", (Serializable) params);
                        context.startActivity(intent);
                    }
                });
                tagsLayout.addView(tv, lp);
            }
            // The realignment is queued on the view so it runs after this bind has added every
            // label.
            tagsLayout.post(new Runnable() {
                @Override
                public void run() {
                    tagsLayout.relayoutToAlign();
                }
            });
            //事件
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("title", bean.getName());
                    Map<String, String> params = new HashMap<>();
                    params.put("pid", String.valueOf(bean.getId()));
                    intent.putExtra("params", (Serializable) params);
                    context.startActivity(intent);
                }
            });
        }
    }
}
