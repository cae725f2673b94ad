/*
 * Forwards a tapped list item's position to the owner's selectItem; the adapter row id is not
 * passed on.
 */
package com.renvozo.authenticator;

import android.view.View;
import android.widget.AdapterView;

final class ModalUnlockItemClickListener implements AdapterView.OnItemClickListener {

    final modalUnlock owner;

    private ModalUnlockItemClickListener(modalUnlock owner) {

        this.owner = owner;
    }

    ModalUnlockItemClickListener(modalUnlock owner, byte unused) {

        this(owner);
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view,
            final int position, final long id) {

        // Position is the zero-based index of the tapped row in the adapter.
        this.owner.selectItem(position);
    }

}
