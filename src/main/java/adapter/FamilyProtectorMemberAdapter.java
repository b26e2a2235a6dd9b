/*
 * Shows family members in a RecyclerView, one item_family_member row each, with the member's name,
 * "relation, Age n" and edit and delete buttons. The list starts empty and changes only through
 * AddNewItem and RemoveItem, and each of these tells the RecyclerView which single row changed.
 * Taps on a row's buttons go to the Context given at construction, cast to
 * OnFamilyItemClickListener, together with the row's current position and its member.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velberio.bliss_norvorix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The members listed in the add/edit family sheet. Edit and delete taps go to the Context, which
 * is the OnFamilyItemClickListener (FamilyProtector).
 */
public class FamilyProtectorMemberAdapter extends RecyclerView.Adapter<FamilyProtectorMemberAdapter.ViewHolder> {

    /**
     * Must implement OnFamilyItemClickListener, because onBindViewHolder casts it; any other
     * Context throws ClassCastException as soon as the first row is bound.
     */
    private final Context CurrentContext;
    private final List<FamilyProtectorModal> Members = new ArrayList<>();

    public FamilyProtectorMemberAdapter(Context context) {
        CurrentContext = context;
    }

    public void AddNewItem(FamilyProtectorModal member) {
        Members.add(member);
        notifyItemInserted(Members.size() - 1);
    }

    public void RemoveItem(int position) {
        // position must lie in 0..size-1, or List.remove throws IndexOutOfBoundsException;
        // notifyItemRemoved then lets the later rows move up without rebinding the whole list.
        Members.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FamilyProtectorModal member = Members.get(position);
        holder.Name.setText(member.getProposerName());
        holder.Details.setText(member.getProposerRelation() + ", Age " + member.getProposerAge());
        OnFamilyItemClickListener listener = (OnFamilyItemClickListener) CurrentContext;
        // The position is read when the tap happens rather than at bind time, so it stays correct
        // after earlier rows are removed; for a row that is already gone it is
        // RecyclerView.NO_POSITION (-1).
        holder.Edit.setOnClickListener(v -> listener.OnEditClicked(holder.getAdapterPosition(), member));
        holder.Delete.setOnClickListener(v -> listener.OnDeleteClicked(holder.getAdapterPosition(), member));
    }

    @Override
    public int getItemCount() {
        return Members.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView Name;
        final TextView Details;
        final Button Edit;
        final Button Delete;

        ViewHolder(View view) {
            super(view);
            Name = view.findViewById(R.id.MemberName);
            Details = view.findViewById(R.id.MemberDetails);
            Edit = view.findViewById(R.id.MemberEdit);
            Delete = view.findViewById(R.id.MemberDelete);
        }
    }
}
