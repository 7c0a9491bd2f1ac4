/*
 * Binds a list of strings, each given to Glide as an image source, into rows that have a delete
 * button. When a listener is set, tapping a row's ivDelete reports that row's item and the
 * position captured at bind time. A listener set later reaches only the rows bound after it was
 * set.
 */
package com.obrito.sipapp.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obrito.sipapp.R;
import com.obrito.sipapp.base.adapter.BaseAdapter;
import com.obrito.sipapp.base.adapter.BaseHolder;

import java.util.List;

public class CertImagesAdapter extends BaseAdapter<String> {

    private OnItemDeleteListener listener = null;

    public interface OnItemDeleteListener {
        void onDelete(String item, int position);
    }

    public void setListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    public CertImagesAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public CertImagesAdapter(Context context, int layoutId, List<String> dataSet) {
        super(context, layoutId, dataSet);
    }

    @Override
    protected void onBind(BaseHolder holder, String item, int position) {
        Glide.with(context).load(item).into((ImageView) holder.getView(R.id.ivImage));
        if (listener != null) {
            holder.getView(R.id.ivDelete).setOnClickListener(v -> listener.onDelete(item, position));
        }
    }
}
