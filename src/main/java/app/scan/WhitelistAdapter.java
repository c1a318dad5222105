/*
 * Lists the strings of a whitelist set in a RecyclerView; each row has a delete button that
 * removes its string from that set. The adapter works on the caller's set itself, so removals
 * change that set.
 */
package app.scan;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.egambit.home.R;

import java.util.Set;

public class WhitelistAdapter extends RecyclerView.Adapter<WhitelistAdapter.WhitelistViewHolder>
{
    public Set<String> entries;

    public WhitelistAdapter(Set<String> entries)
    {
        this.entries = entries;
    }

    @Override
    public int getItemCount()
    {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(WhitelistViewHolder holder, int position)
    {
        entries.size();
        entries.toString();

        // Position n is the n-th string in the set's iteration order, rebuilt into an array on
        // every bind. That order must stay the same between binds unless the list is fully
        // refreshed.
        String[] entryArray = entries.toArray(new String[getItemCount()]);

        String entry = entryArray[position];

        holder.textView.setText(entry);
        // The listener holds the string, not the position, so it removes the right entry even
        // after positions shift.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, entry));
    }

    @Override
    public WhitelistViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LinearLayout root = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.whitelist_entry, parent, false);

        return new WhitelistViewHolder(root);
    }

    public static class WhitelistViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;
        public ImageView deleteButton;

        public WhitelistViewHolder(LinearLayout root)
        {
            super(root);

            textView = root.findViewById(R.id.textView);
            deleteButton = root.findViewById(R.id.deleteImageView);
        }
    }
}
