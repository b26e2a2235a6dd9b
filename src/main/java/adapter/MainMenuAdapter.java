/*
 * Binds a list of menu items to item_menu tiles, each showing an icon and a title, and sends the
 * tapped item to the listener given at construction. The list is the caller's own object and is
 * read at each bind, so a change to it shows only after a notify call.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velberio.bliss_norvorix.R;

import java.util.List;

import util.MenuData;

/**
 * A grid of menu items (icon and title); a tap hands the item to the listener.
 */
public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.ViewHolder> {

    /**
     * Typed as List<? extends MenuData.Data> so that subclasses such as BLISSPlanAdapter and
     * FinanceCalcAdapter can pass lists of their own item types.
     */
    private final List<? extends MenuData.Data> Items;
    private final OnMainMenuItemClickListener Listener;

    public MainMenuAdapter(Context context, List<? extends MenuData.Data> items, OnMainMenuItemClickListener listener) {
        Items = items;
        Listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuData.Data item = Items.get(position);
        holder.Icon.setImageResource(item.GetIcon());
        holder.Title.setText(item.GetTitle());
        // The listener gets the bound item itself, not its position, so the host does not need to
        // look it up. A null listener throws NullPointerException on the first tap.
        holder.itemView.setOnClickListener(v -> Listener.OnItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return Items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView Icon;
        final TextView Title;

        ViewHolder(View view) {
            super(view);
            Icon = view.findViewById(R.id.menuIcon);
            Title = view.findViewById(R.id.menuTitle);
        }
    }
}
