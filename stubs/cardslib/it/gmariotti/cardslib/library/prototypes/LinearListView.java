// Stand-in for the cards library (it.gmariotti.cardslib): the rows of a CardWithList. See README.md.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The library version is filled from an adapter; this stub takes rows one at a time through
 * addRow.
 */
public class LinearListView extends LinearLayout {

    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Adds a row; a tap on it goes to its object's listener. */
    public void addRow(View row, int position, CardWithList.ListObject object) {
        addView(row);
        row.setOnClickListener(v -> {
            CardWithList.OnItemClickListener listener = object.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(this, v, position, object);
            }
        });
    }
}
