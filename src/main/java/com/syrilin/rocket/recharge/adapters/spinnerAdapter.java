/*
 * Feeds a spinner from a list of strings through two layouts: the closed spinner shows each string
 * as given, while the drop-down list turns the one-letter carrier codes into full carrier names.
 * Both views inflate a new layout on every call without reusing convertView, and both put the text
 * in the view with id etxtview.
 */
package com.syrilin.rocket.recharge.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilin.rocket.recharge.R;

import java.util.ArrayList;

public class spinnerAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> data;

    public spinnerAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        data = arrayList;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns null for every position, so the selected string can be read only from the list by
     * index.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        // The position serves as the id, so an id names the same string only while the list order
        // stays the same.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with false gives the view the parent's layout params without attaching
        // it; the spinner attaches the returned view itself.
        View itemView = layoutInflater.inflate(R.layout.spinner_item_custom, parent, false);
        ((TextView) itemView.findViewById(R.id.etxtview)).setText(data.get(position));
        return itemView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dropDownView = layoutInflater.inflate(R.layout.spinner_item, parent, false);
        TextView textView = dropDownView.findViewById(R.id.etxtview);
        // The mapping is M to Mobitel, D to Dialog, A to Airtel and H to Hutch. Any other code
        // leaves the text view with its inflated text.
        switch (data.get(position)) {
            case "M":
                textView.setText("Mobitel");
                break;
            case "D":
                textView.setText("Dialog");
                break;
            case "A":
                textView.setText("Airtel");
                break;
            case "H":
                textView.setText("Hutch");
                break;
        }
        return dropDownView;
    }
}
