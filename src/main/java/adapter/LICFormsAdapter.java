/*
 * Lists downloadable forms, one item_form row each with a name and a progress view. setForms
 * replaces the whole list. A tap first marks its form as downloading, which shows that row's
 * progress view, and then calls the listener. The mark stays until UpdateDownloadingStatus(form,
 * false) is called.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velberio.bliss_norvorix.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.LICForm;

/**
 * The forms list. A tap asks the host to download the form and marks the row as downloading
 * until the host clears it (UpdateDownloadingStatus).
 */
public class LICFormsAdapter extends RecyclerView.Adapter<LICFormsAdapter.ViewHolder> {

    public interface OnFormClickListener {
        void OnFormDownload(LICForm form);
    }

    private final OnFormClickListener Listener;
    private final List<LICForm> Forms = new ArrayList<>();
    /**
     * Forms being downloaded. Membership follows LICForm's equals and hashCode, and setForms
     * leaves this set as it is, so a form that is still marked shows progress again if it comes
     * back in a new list.
     */
    private final Set<LICForm> Downloading = new HashSet<>();

    public LICFormsAdapter(Context context, OnFormClickListener listener) {
        Listener = listener;
    }

    public void setForms(List<LICForm> forms) {
        Forms.clear();
        Forms.addAll(forms);
        notifyDataSetChanged();
    }

    public void UpdateDownloadingStatus(LICForm form, boolean downloading) {
        if (downloading) Downloading.add(form); else Downloading.remove(form);
        // For a form that is not in the current list, the set is still updated but no row is
        // redrawn, because indexOf returns -1.
        int position = Forms.indexOf(form);
        if (position >= 0) notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LICForm form = Forms.get(position);
        holder.Name.setText(form.GetFormName());
        boolean downloading = Downloading.contains(form);
        holder.Progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The form is marked before the listener runs, so a listener that clears the mark at
            // once leaves the row without progress. A second tap just adds the same entry again
            // and calls the listener again.
            UpdateDownloadingStatus(form, true);
            Listener.OnFormDownload(form);
        });
    }

    @Override
    public int getItemCount() {
        return Forms.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView Name;
        final View Progress;

        ViewHolder(View view) {
            super(view);
            Name = view.findViewById(R.id.formName);
            Progress = view.findViewById(R.id.formProgress);
        }
    }
}
