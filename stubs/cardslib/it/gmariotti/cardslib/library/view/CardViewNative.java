// Stand-in for the cards library (it.gmariotti.cardslib): the view that shows a card. See README.md.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {

    protected Card mCard;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return mCard;
    }

    /** Shows the card: its header's inner layout, then its rows. */
    public void setCard(Card card) {
        // The cards library's view also builds the card's main area, thumbnail and expand section,
        // but this stub adds only the header and the rows.
        mCard = card;
        removeAllViews();
        CardHeader header = card.getCardHeader();
        if (header != null) {
            View headerView = LayoutInflater.from(getContext()).inflate(header.getInnerLayout(), this, false);
            addView(headerView);
            header.setupInnerViewElements(this, headerView);
        }
        if (card instanceof CardWithList) {
            addView(((CardWithList) card).buildListView(getContext()));
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
