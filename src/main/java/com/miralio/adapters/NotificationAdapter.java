/*
 * Binds a list of notification models to RecyclerView rows and changes that list in place. Each
 * bind reads the model at the row's position. Selection state comes from SelectableAdapter, keyed
 * by position. setRead and removeData change the list and then send the matching RecyclerView
 * notify call, so the view and the data stay in step.
 */
package com.miralio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralio.models.NotificationModel;
import com.miralio.preview.R;

import java.util.ArrayList;

/**
 * A row per notification (title, message, date; a dot while unread) over its delete option.
 * Works on the given list itself; selected rows are shown activated.
 */
public class NotificationAdapter extends SelectableAdapter<NotificationAdapter.ViewHolder> {

    /**
     * Kept by reference rather than copied, so the caller's list and the adapter's rows always
     * describe the same data.
     */
    private ArrayList<NotificationModel> notifications;
    private Context context;

    /**
     * The context is used only to get a LayoutInflater when rows are created.
     */
    public NotificationAdapter(ArrayList<NotificationModel> notifications, Context context) {
        this.notifications = notifications;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View foregroundView;
        View unread;
        TextView title;
        TextView message;
        TextView date;

        ViewHolder(View view) {
            super(view);
            foregroundView = view.findViewById(R.id.foregroundView);
            unread = view.findViewById(R.id.notification_row_unread);
            title = (TextView) view.findViewById(R.id.notification_row_title);
            message = (TextView) view.findViewById(R.id.notification_row_message);
            date = (TextView) view.findViewById(R.id.notification_row_date);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationModel notification = notifications.get(position);
        holder.title.setText(notification.getTitle());
        holder.message.setText(notification.getMessage());
        holder.date.setText(notification.getDate());
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up the
        // same way.
        holder.unread.setVisibility(notification.isRead() ? View.INVISIBLE : View.VISIBLE);
        // The activated state is set on every bind, so a recycled row never keeps the selection
        // look of the position it showed before.
        holder.foregroundView.setActivated(isSelected(position));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public NotificationModel getItem(int position) {
        return notifications.get(position);
    }

    /**
     * The change goes to the shared model, so anyone holding the list also sees it as read.
     * notifyItemChanged then rebinds only that row, which hides its dot.
     */
    public void setRead(int position) {
        notifications.get(position).setRead(true);
        notifyItemChanged(position);
    }

    /**
     * Changes made through the returned list skip the notify calls, so the caller has to tell the
     * adapter about them.
     */
    public ArrayList<NotificationModel> getAllData() {
        return notifications;
    }

    /**
     * The list is changed before notifyItemRemoved, so that when RecyclerView asks for the count
     * afterwards it gets the smaller size.
     */
    public void removeData(int position) {
        notifications.remove(position);
        notifyItemRemoved(position);
    }
}
