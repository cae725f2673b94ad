/*
 * Forwards a tap on a list row to the static viewAbout.selectItem, passing the held screen and the
 * row position. The row view and id are ignored.
 */
package com.renvozo.authenticator;

import android.view.View;
import android.widget.AdapterView;

final class AboutItemClickListener implements AdapterView.OnItemClickListener {
    final viewAbout about;

    /**
     * Only the byte constructor calls this, and its byte argument is discarded.
     */
    private AboutItemClickListener(final viewAbout activity) {
        this.about = activity;
    }

    AboutItemClickListener(final viewAbout activity, final byte unused) {
        this(activity);
    }

    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        viewAbout.selectItem(this.about, position);
    }
}
