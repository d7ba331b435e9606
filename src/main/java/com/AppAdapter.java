/*
 * Binds each AppItem in the list to a row whose root view is a TextView. A tap on the row sends an
 * ACTION_VIEW intent for a market: Uri built from the item's package name. The list is held by
 * reference, not copied, so changes to it show only after the adapter is notified.
 */
package com;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.ui.AlphaStartActivity;

import java.util.ArrayList;

/**
 * The promoted apps by name; a tap opens the app's store page.
 */
public final class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final ArrayList<AlphaStartActivity.AppItem> apps;

    public AppAdapter(ArrayList<AlphaStartActivity.AppItem> apps) {
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the root of
        // item_app must be a TextView for the cast in onBindViewHolder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlphaStartActivity.AppItem app = apps.get(position);
        ((TextView) holder.itemView).setText(app.name);
        // The listener is replaced on every bind, so a recycled row opens the app it now shows and
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
