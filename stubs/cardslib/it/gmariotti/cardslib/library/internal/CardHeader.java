// Stand-in for the cards library (it.gmariotti.cardslib): a card's header. See README.md.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {

    protected Context mContext;
    protected int mInnerLayout;
    protected String mTitle;

    public CardHeader(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    /** Fills the views of the inflated inner layout; subclasses bind their own. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
