/*
 * Removes one whitelist string from its adapter's set when the delete button is tapped, then
 * redraws the list.
 */
package app.scan;

import android.view.View;

public class DeleteClickListener implements View.OnClickListener
{
    public final WhitelistAdapter adapter;
    public final String entry;

    public DeleteClickListener(WhitelistAdapter adapter, String entry)
    {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v)
    {
        adapter.entries.remove(entry);
        // The whole list is redrawn because row positions follow the set's iteration order, which
        // can shift after a removal.
        adapter.notifyDataSetChanged();
    }
}
