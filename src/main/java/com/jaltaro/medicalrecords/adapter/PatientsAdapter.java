package com.jaltaro.medicalrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltaro.medicalrecords.R;
import com.jaltaro.medicalrecords.entity.Patient;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Lists patients by name under sticky headers holding the first letter of the name. The server
 * sends the patients ordered by name, so each letter forms one block.
 */
public class PatientsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    Context ctx;
    List<Patient> patientList;

    public PatientsAdapter(Context ctx, List<Patient> patientList) {
        // The list is kept, not copied, so pages appended to it show after notifyDataSetChanged.
        this.ctx = ctx;
        this.patientList = patientList;
    }

    @Override
    public int getCount() {
        return patientList.size();
    }

    @Override
    public Patient getItem(int position) {
        return patientList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(R.layout.patient_list_item, convertView, parent, getItem(position).getName());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return bind(R.layout.patient_list_header, convertView, parent, initial(position));
    }

    @Override
    public long getHeaderId(int position) {
        return initial(position).hashCode();
    }

    private String initial(int position) {
        String name = getItem(position).getName();
        return name.substring(0, Math.min(1, name.length())).toUpperCase();
    }

    private View bind(int layout, View convertView, ViewGroup parent, String text) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(ctx).inflate(layout, parent, false);
        }
        textView.setText(text);
        return textView;
    }
}
