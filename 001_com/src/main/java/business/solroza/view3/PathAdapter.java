/*
 * Adapter that renders a list of SimpleUserInfo as text buttons, one per entry, and reports taps
 * with the position and entry to an OnPathClickListener. setUsers replaces the list, and the
 * listener must be installed through setPathClickListener before any button is tapped, because the
 * click handler calls it directly.
 */
package business.solroza.view3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import business.solroza.R;

import com.obnotro.bean3.SimpleUserInfo;

import java.util.ArrayList;
import java.util.List;

public class PathAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<SimpleUserInfo> users;
    private OnPathClickListener listener = null;

    public PathAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Starts with an empty list, so getItemCount returns 0 before setUsers is called.
        this.users = new ArrayList<>();
    }

    public void setUsers(List<SimpleUserInfo> users) {
        // Replaces the list reference without notifying RecyclerView, so callers must refresh the
        // adapter themselves.
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public PathViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so RecyclerView attaches the view itself while the
        // parent still supplies the layout params.
        View view = inflater.inflate(R.layout.item_path_layout, parent, false);
        PathViewHolder holder = new PathViewHolder(view);
        // The holder's button field is filled here, not in the PathViewHolder constructor, so
        // holders made elsewhere have no button.
        holder.button = (TextView) view.findViewById(R.id.item_button);
        return holder;
    }

    public void bindHolder(PathViewHolder holder, final int position) {
        holder.button.setText(users.get(position).getName());
        // The position is also stored as the button's tag.
        holder.button.setTag(position);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read at click time from the current list, so a list replaced after
                // binding yields the new list's entry at that position.
                listener.onPathClick(position, users.get(position));
            }
        });
    }

    public void setPathClickListener(OnPathClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PathViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnPathClickListener {
        void onPathClick(int position, SimpleUserInfo user);
    }

    public static class PathViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private and assigned only by createHolder.
         */
        TextView button;

        public PathViewHolder(View itemView) {
            super(itemView);
        }

    }
}
