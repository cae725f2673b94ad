package com.renvozo.authenticator;

import android.view.View;
import android.widget.AdapterView;

final class ChangePinItemClickListener implements AdapterView.OnItemClickListener {

    final viewChangePin context;

    private ChangePinItemClickListener(viewChangePin context){
        this.context = context;
    }

    /**
     * The byte argument is ignored; it only exposes the private constructor.
     */
    ChangePinItemClickListener(viewChangePin context, byte unused){
        this(context);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list position is passed on unchanged.
        context.selectItem(position);
    }
}
