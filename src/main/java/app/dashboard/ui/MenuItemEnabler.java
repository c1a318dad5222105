package app.dashboard.ui;

import android.view.MenuItem;

import io.reactivex.functions.Consumer;

/**
 * Shows and enables the menu item once a value is received.
 */
public final class MenuItemEnabler implements Consumer {
    public final MenuItem menuItem;

    public MenuItemEnabler(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public final void accept(Object value) {
        // The received value is ignored, so any emission makes the item visible and enabled.
        this.menuItem.setVisible(true).setEnabled(true);
    }
}
