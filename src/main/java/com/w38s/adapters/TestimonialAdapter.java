package com.w38s.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kuotagrosir.R;
import com.w38s.data.Testimonial;

import java.util.ArrayList;

/**
 * Lists testimonials in the order they were added.
 */
public class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;
        final TextView message;
        final TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            message = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date);
        }
    }

    //////////
    // Variables
    //////////
    private final ArrayList<Testimonial> testimonials = new ArrayList<>();

    //////////
    // Functions
    //////////
    public void add(Testimonial testimonial) {
        testimonials.add(testimonial);
        notifyItemInserted(testimonials.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.testimonial_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Testimonial testimonial = testimonials.get(position);
        holder.name.setText(testimonial.getName());
        holder.phone.setText(testimonial.getPhone());
        holder.message.setText(testimonial.getMessage());
        holder.date.setText(testimonial.getDate());
    }

    @Override
    public int getItemCount() {
        return testimonials.size();
    }
}
