/*
 * Backs a card-style list of SeekModel entries. setData replaces the list contents and refreshes
 * the view. getView fills each card with the name, "city - state", the distance and a Glide-loaded
 * photo. A tap on a card opens ProfileActivity for that person. Positions serve as both item ids
 * and view tags, so the click handler reads the tapped entry back from the shared list at click
 * time.
 */
package com.belririo.crapplication.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.activities.ProfileActivity;
import com.belririo.crapplication.models.SeekModel;

import java.util.ArrayList;
import java.util.List;

public class CardsDataAdapter extends BaseAdapter {
    private List<SeekModel> _data = new ArrayList<>();
    private Context _context;

    public CardsDataAdapter(Context context) {
        _context = context;
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Recycled views are reused as they are, and every field and the listener are set again
        // below, so no value from a previous entry survives.
        SeekModel seek = _data.get(position);
        if(v == null) {
            v = LayoutInflater.from(_context).inflate(R.layout.card_content, parent, false);
        }
        ((TextView)v.findViewById(R.id.lbl_name)).setText(seek.name);
        ((TextView)v.findViewById(R.id.lbl_city)).setText(seek.city + " - " + seek.state);
        ((TextView)v.findViewById(R.id.lbl_distance)).setText(seek.distance);
        Glide.with(_context)
                .load(seek.imagePath)
                .into((ImageView) v.findViewById(R.id.img_user));
        // The position is kept on the view instead of being captured, so a recycled card opens
        // whichever entry it shows now.
        v.setTag(position);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeekModel seek = _data.get((int)v.getTag());
                Intent i = new Intent(v.getContext(), ProfileActivity.class);
                i.putExtra("personId", seek.id);
                i.putExtra("personName", seek.name);
                // The intent is started through the app's current activity, not through _context.
                Application.getCurrentActivity().startActivity(i);
            }
        });
        return v;
    }

    public void setData(List<SeekModel> data) {
        if(_data == null) {
            _data = data;
        } else {
            // Contents are copied into the adapter's own list, so later changes to the caller's
            // list do not show until setData is called again.
            _data.clear();
            _data.addAll(data);
        }
        notifyDataSetChanged();
    }
}
