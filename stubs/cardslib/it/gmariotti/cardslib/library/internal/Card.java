// Stand-in for the cards library (it.gmariotti.cardslib), which no registry here serves:
// only what the account screen uses. See README.md.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

    protected Context mContext;
    protected CardHeader mCardHeader;

    public Card(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
    }
}
