/*
 * Holds the places of a search with one origin point and shows them in a RecyclerView, marking at
 * most one row as selected. addAll, crear and setmPosition each change the shared state and then
 * call notifyDataSetChanged, so every visible row is bound again. onBindViewHolder reads the
 * current origin and selection at bind time. It also attaches a new click handler on each bind.
 */
package com.melmerio.location;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results of LocationSearchActivity: one row per place with its name and its distance from
 * the origin given with the last addAll. The row set by setmPosition is shown selected; a tap
 * hands the place and its row to the OnItemClickListener.
 */
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItem(PoiInfo poi, int position);
    }

    private final LayoutInflater mInflater;
    private final List<PoiInfo> mList = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * -1 highlights no row, since row positions start at 0.
     */
    private int mPosition = -1;
    private double mOriginLat;
    private double mOriginLng;

    public LocationListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    //清空列表
    public void crear() {
        mList.clear();
        mPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * The position is not range-checked; a value outside the list simply highlights nothing.
     */
    public void setmPosition(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces: call crear first for a new search. The new origin also applies
     * to rows added earlier, because binding reads these fields.
     */
    public void addAll(double originLat, double originLng, List<PoiInfo> list) {
        mOriginLat = originLat;
        mOriginLng = originLng;
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_location, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PoiInfo poi = mList.get(position);
        holder.tv_name.setText(poi.getName());
        // Both points are passed longitude first, then latitude.
        holder.tv_distance.setText(Utils.getDistance(mOriginLng, mOriginLat, poi.location.longitude, poi.location.latitude));
        holder.itemView.setBackgroundColor(position == mPosition ? Color.parseColor("#D6E9FF") : Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The position is read at tap time, not taken from the bind, because rows may
                    // have moved since. It is -1 if the row is being removed.
                    mListener.onItem(poi, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_name;
        final TextView tv_distance;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_location_name);
            tv_distance = itemView.findViewById(R.id.tv_location_distance);
        }
    }
}
