/*
 * Lists every operation in PrivilegeUtils.operations for one role and marks those whose code flag
 * is set in the role's privileges. A tap only hands the holder, its current position and the role
 * to the listener, which makes any change.
 */
package business.surdoc.view3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.surdoc.R;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.view3.RoleItemHolder;

import com.obnotro.bean3.RoleInfo;

/**
 * 角色的权限项（PrivilegeUtils.operations），角色具有的权限显示为选中；点一项交给监听者
 */
public class RoleAdapter extends RecyclerView.Adapter<RoleItemHolder> {

    public interface OnRoleSelectedListener {
        void onRoleSelected(RoleItemHolder holder, int adapterPosition, RoleInfo role);
    }

    private final LayoutInflater inflater;
    private final OnRoleSelectedListener listener;
    private RoleInfo role;

    public RoleAdapter(Context context, OnRoleSelectedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setRole(RoleInfo role) {
        // Does not notify; the caller must refresh the list.
        this.role = role;
    }

    @Override
    public int getItemCount() {
        // There are no rows until a role is set, which also keeps onBindViewHolder from reading
        // the privileges of a null role.
        return role == null ? 0 : PrivilegeUtils.operations.size();
    }

    @Override
    public RoleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoleItemHolder(inflater.inflate(R.layout.item_role_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RoleItemHolder holder, int position) {
        PrivilegeUtils.Operation operation = PrivilegeUtils.operations.get(position);
        holder.nameText.setText(operation.getLabel());
        holder.nameText.setSelected(PrivilegeUtils.hasFlag(role.getPrivs(), operation.getCode()));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since rows may have moved.
                listener.onRoleSelected(holder, holder.getAdapterPosition(), role);
            }
        });
    }
}
