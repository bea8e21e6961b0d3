/*
 * Feeds a ListView from the JSON history array that MyApplication returns, with each array index
 * becoming one row that shows the entry's country and date texts. The array is fetched once, in
 * the constructor, and every later count and row read goes to that same field.
 */
package com.bravoria.internet.speedmeter.vpn.free.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravoria.internet.speedmeter.vpn.free.MyApplication;
import com.bravoria.internet.speedmeter.vpn.free.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the VPN connection history kept by MyApplication, one row per entry in stored order.
 */
public class HistoryAdapter extends BaseAdapter {
    Context context;
    JSONArray historyData;

    public HistoryAdapter(Context context) {
        this.context = context;
        this.historyData = MyApplication.getHistoryData();
    }

    @Override
    public int getCount() {
        return historyData.length();
    }

    @Override
    public Object getItem(int position) {
        return historyData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is and only a null one is inflated; both texts are
        // set again below, so no old values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        }
        JSONObject entry = historyData.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.historyCountry)).setText(entry.optString("country"));
        ((TextView) convertView.findViewById(R.id.historyDate)).setText(entry.optString("date"));
        return convertView;
    }
}
