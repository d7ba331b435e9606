package com;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dream.photovideoeditor.ui.AlphaStartActivity;

import java.util.ArrayList;

// SKELETON: compile-only placeholder, to be completed.
public final class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public AppAdapter(ArrayList<AlphaStartActivity.AppItem> apps) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
