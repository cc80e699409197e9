/*
 * Shows each ChoiceList entry's text in a financial_dialog_item row and recycles rows through a
 * holder kept in the view tag. set_data must run before the adapter is attached, since getCount
 * and getView read the list directly. The two add methods insert into that same list. Callers
 * fetch the entry itself through GetData, because getItem returns only the position.
 */
package com.bridaren.financialschool.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.financialschool.data.ChoiceList;
import com.bridaren.society.utils.ImageViewUtils;

import java.util.ArrayList;

public class AdapterChoice extends BaseAdapter {
    private Context context;
    private ArrayList<ChoiceList> data;
    private LayoutInflater mInflater;
    private Activity activity;
    ImageViewUtils imageViewUtls = new ImageViewUtils();

    public AdapterChoice(Context context,Activity activity) {
        this.context = context;
        this.activity =activity;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so the add methods and any
     * outside change to that list act on the same data.
     */
    public void set_data(ArrayList<ChoiceList> data) {
        this.data = data;



    }
    //在顶部增加数据
    public void add_top_data(ArrayList<ChoiceList> top_data) {
        // Inserts the whole batch at index 0 and keeps its order, so [c, d] added before [a, b]
        // gives [c, d, a, b].
        data.addAll(0, top_data);
    }

    //在底部增加数据
    public void add_bottom_data(ArrayList<ChoiceList> bottom_data) {
        data.addAll(bottom_data);
    }


    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public ChoiceList GetData(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates and looks up the TextView only for a new row; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.financial_dialog_item, null);

            holder.ChoiceText = (TextView) convertView.findViewById(R.id.choice_text);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (data.size() > 0) {
            holder.ChoiceText.setText(data.get(position).getText());
        }

        return convertView;



    }


    class Holder {
        public TextView ChoiceText;
    }

}
