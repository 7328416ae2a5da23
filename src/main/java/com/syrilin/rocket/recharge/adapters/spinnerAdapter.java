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

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * The closed spinner shows the raw list string. Only the drop-down rows show full carrier
     * names.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view2 = layoutInflater.inflate(R.layout.spinner_item_custom, viewGroup, false);
        ((TextView) view2.findViewById(R.id.etxtview)).setText(data.get(i));
        return view2;
    }

    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = layoutInflater.inflate(R.layout.spinner_item, viewGroup, false);
        TextView textView = (TextView) inflate.findViewById(R.id.etxtview);
        String str = data.get(i);
        // c keeps the char maximum value when nothing matches. In that case no branch below runs
        // and the text view keeps its inflated text.
        char c = 65535;
        // Each one-letter code is picked out by its hash and then confirmed with equals. The
        // mapping is M to Mobitel, D to Dialog, A to Airtel and H to Hutch.
        int hashCode = str.hashCode();
        if (hashCode != 65) {
            if (hashCode != 68) {
                if (hashCode != 72) {
                    if (hashCode == 77 && str.equals("M")) {
                        c = 0;
                    }
                } else if (str.equals("H")) {
                    c = 3;
                }
            } else if (str.equals("D")) {
                c = 1;
            }
        } else if (str.equals("A")) {
            c = 2;
        }
        if (c == 0) {
            textView.setText("Mobitel");
        } else if (c == 1) {
            textView.setText("Dialog");
        } else if (c == 2) {
            textView.setText("Airtel");
        } else if (c == 3) {
            textView.setText("Hutch");
        }
        return inflate;
    }
}
