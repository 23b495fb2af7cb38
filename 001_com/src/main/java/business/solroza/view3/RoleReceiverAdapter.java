/*
 * Flattens a map from RoleInfo to its ShareReceiver list into one RecyclerView list in which each
 * role is a header row followed by its receivers. getItem and getRoleAt walk the groups to map a
 * flat position back to a role or receiver. getItemViewType uses 1 for headers and 2 for
 * receivers, and binding goes to the SharePermissionPresenter.
 */
package business.solroza.view3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.surdoc.presenter3.SharePermissionPresenter;

import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.ShareReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RoleReceiverAdapter extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected SharePermissionPresenter presenter;
    private List<RoleGroup> groups;

    public RoleReceiverAdapter(Context context, SharePermissionPresenter presenter) {
        this.inflater = LayoutInflater.from(context);
        this.groups = new ArrayList<>();
        this.context = context;
        this.presenter = presenter;
    }

    public void setRoleReceivers(Map<RoleInfo, List<ShareReceiver>> roleReceivers) {
        // Groups are rebuilt from scratch on each call. RecyclerView is not notified here, so
        // callers must refresh.
        this.groups.clear();

        // Header order follows the map's key iteration order, so an unordered map gives an
        // unspecified role order.
        Iterator<RoleInfo> iterator = roleReceivers.keySet().iterator();
        while (iterator.hasNext()) {
            RoleInfo roleInfo = iterator.next();
            List<ShareReceiver> receivers = roleReceivers.get(roleInfo);
            groups.add(new RoleGroup(roleInfo, receivers));
        }
    }

    /** Maps a flat position to a role header or one of the receivers listed under it */
    public Object getItem(int position) {
        // After the increment below, count is the number of rows up to and including the current
        // group's header. Example: role A with two receivers and role B with one gives the rows A,
        // a0, a1, B, b0. For position 4, A leaves count at 3, B raises it to 4, and 4+1 is not
        // below 5, so idx 4-4=0 returns b0.
        int count = 0;
        for (RoleGroup group : groups) {
            count++;

            // True when the position lies past this group's header and all its receivers, so the
            // receivers are added to count and the walk moves to the next group.
            if ((count + group.receivers.size()) < (position + 1)) {
                count += group.receivers.size();
            } else {
                // In the example, position 3 makes count 4 at group B, so the B header is
                // returned.
                if (count == (position + 1)) {
                    return group.role;
                }

                int idx = position - count;
                return group.receivers.get(idx);
            }
        }
        // Positions past the last row yield null.
        return null;
    }

    public RoleInfo getRoleAt(int position) {
        int count = 0;
        for (RoleGroup group : groups) {
            count++;

            // Same walk as getItem, but it stops at the group whose header or receivers contain
            // the position and returns that group's role. In the example, position 2 returns A.
            if ((count + group.receivers.size()) < (position + 1)) {
                count += group.receivers.size();
            } else {
                return group.role;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null from getItem is not a RoleInfo, so out-of-range positions count as receiver rows.
        return getItem(position) instanceof RoleInfo ? 1 : 2;
    }

    public RoleItemHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        // Both types use RoleItemHolder, and only the inflated layout differs.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_role_layout, parent, false);
            return new RoleItemHolder(view);
        }

        view = inflater.inflate(R.layout.item_receiver_layout, parent, false);
        return new RoleItemHolder(view);
    }

    public void bindHolder(RoleItemHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            RoleInfo roleInfo = (RoleInfo) getItem(position);
            presenter.bindRole(holder, position, roleInfo);
            return;
        }

        ShareReceiver receiver = (ShareReceiver) getItem(position);
        // Receiver rows also pass their owning role, so the presenter knows which group the
        // receiver belongs to.
        RoleInfo roleInfo = getRoleAt(position);
        presenter.bindReceiver(holder, position, roleInfo, receiver);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RoleGroup group : groups) {
            count += group.receivers.size();
        }
        // One header per group plus every receiver. A group with an empty list still takes one
        // row. In the example, 3 receivers plus 2 groups gives 5 rows.
        return count + groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RoleItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private static class RoleGroup {
        RoleInfo role;
        List<ShareReceiver> receivers;

        public RoleGroup(RoleInfo role, List<ShareReceiver> receivers) {
            this.receivers = receivers;
            this.role = role;
        }
    }

}
