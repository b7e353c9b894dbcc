/*
 * RecyclerView adapter over the account list. Each row is the platform's simple_list_item_1
 * inflated through the activity, and binding writes the account name into it. The constructor
 * keeps the caller's list reference, so later changes to that list show after a notify call.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralio.models.AccountModel;

import java.util.List;

/**
 * The preview user's apps: a row per account name.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private Activity activity;
    private List<AccountModel> accounts;

    public AppListAdapter(Activity activity, List<AccountModel> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        return new ViewHolder(activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(accounts.get(position).getAccountName());
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            // text1 is the single TextView in simple_list_item_1, and the holder keeps it so
            // binding skips the lookup.
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
