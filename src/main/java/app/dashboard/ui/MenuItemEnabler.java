package app.dashboard.ui;

import android.view.MenuItem;

import e.a.x.b_2;

/**
 * Shows and enables the menu item once a value is received.
 */
public final class MenuItemEnabler implements b_2 {
    public final MenuItem menuItem;

    public MenuItemEnabler(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public final void a(Object t) {
        // The received value is ignored, so any emission makes the item visible and enabled.
        this.menuItem.setVisible(true).setEnabled(true);
    }
}
