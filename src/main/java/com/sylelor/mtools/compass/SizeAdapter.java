/*
 * Shows a list of Option entries as rows inflated from the given layout. Each row puts the
 * option's name in tv_size and sets the rb_selected radio button from its enabled flag.
 */
package com.sylelor.mtools.compass;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class SizeAdapter extends ArrayAdapter<Option> {
    public ArrayList<Option> sizes = null;
    int resourceId;
    Context context;
    public SizeAdapter(Context context, int resourceId, ArrayList<Option> sizes) {
        super(context, resourceId, sizes);
        this.resourceId = resourceId;
        this.context = context;
        this.sizes = sizes;
    }
    @Override
    public int getCount() {
        // The count comes from the sizes field, which is the same list handed to the superclass.
        return sizes.size();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity for this cast to work. A new row is inflated on every
        // call, and convertView is never reused.
        View row = ((Activity) context).getLayoutInflater().inflate(resourceId, parent, false);
        TextView tv = (TextView) row.findViewById(R.id.tv_size);
        RadioButton rb = (RadioButton) row.findViewById(R.id.rb_selected);
        Option size = sizes.get(position);

        tv.setText(size.getName());
        rb.setChecked(size.isEnabled());
        return row;
    }
}
