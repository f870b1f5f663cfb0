/*
 * Shows one icon-and-name cell per LikeIconBean child. A tap reads the child's action string as a
 * JSON object and passes it, with the context, to FunctionParser.parseJson. The child list must be
 * set before the list is counted, since getItemCount reads its size.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.home.LikeIconBean;
import com.midanor.ermalu.utils.FunctionParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Held by reference and read on every count and bind; setting it does not notify the adapter.
     */
    private List<LikeIconBean.ChildBean> childBeanList;

    public void setChildBeanList(List<LikeIconBean.ChildBean> childBeanList) {
        this.childBeanList = childBeanList;
    }

    public LikeIconAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type is used, so every row uses the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_like_child_holder_view, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ChildViewHolder) {
            ((ChildViewHolder) holder).bindData(childBeanList.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return childBeanList.size();
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;
        private TextView textView;
        private View itemView;
        public ChildViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.like_child_icon);
            textView = (TextView) itemView.findViewById(R.id.like_child_text);

            this.itemView = itemView;
        }

        public void bindData(final LikeIconBean.ChildBean bean){
            Uri imgUri = Uri.parse(bean.getPhoto());
            imageView.setImageURI(imgUri);
            textView.setText(bean.getName());
            // The listener is replaced on each bind, so a recycled cell acts on the bean it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String actionClick = bean.getActionClick();
                    onActionClick(actionClick);
                }
            });
        }

    }

    /**
     * An action string that is not valid JSON is caught and printed, and the tap then has no
     * effect.
     */
    private void onActionClick(String actionString) {
        try {
            JSONObject actionObj = new JSONObject(actionString);
            FunctionParser.parseJson(context,actionObj,false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
