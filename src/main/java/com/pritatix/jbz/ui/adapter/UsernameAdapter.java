/*
 * ArrayAdapter of usernames whose rows each carry a delete view. setDeleteEnabled shows or hides
 * every row's delete view. A tap on one removes that name from the adapter's list, then tells the
 * OnDeleteListener, which can persist the removal elsewhere.
 */
package com.pritatix.jbz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of usernames, each with a delete view that removes its row.
 */
public class UsernameAdapter extends ArrayAdapter<String> {
    private int deleteViewId;
    /**
     * Starts false, so delete views stay hidden until setDeleteEnabled(true) is called.
     */
    private boolean deleteEnabled;
    private OnDeleteListener onDeleteListener;

    public UsernameAdapter(Context context, int layoutId, int textViewId, int deleteViewId, List<String> usernames) {
        super(context, layoutId, textViewId, usernames);
        this.deleteViewId = deleteViewId;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
        // Redraws the rows so the new visibility applies at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class may reuse convertView and sets the row text, so the visibility and
        // listener are set again each time to match the row's current name.
        View view = super.getView(position, convertView, parent);
        final String username = getItem(position);
        View deleteView = view.findViewById(deleteViewId);
        deleteView.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayAdapter.remove drops the first equal entry from the list given to the
                // constructor and refreshes the rows; the listener is told afterwards, with the
                // removed name.
                remove(username);
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(username);
                }
            }
        });
        return view;
    }

    public interface OnDeleteListener {
        void onDelete(String username);
    }
}
