// Stand-in for the cards library (it.gmariotti.cardslib): a card with a header and a list of rows.
// See README.md.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

    protected List<ListObject> mChildren;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        addCardHeader(initCardHeader());
        initCard();
        mChildren = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

    /** Inflates and binds a row for each child. */
    public LinearListView buildListView(Context context) {
        LinearListView listView = new LinearListView(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int position = 0; position < mChildren.size(); position++) {
            ListObject object = mChildren.get(position);
            View row = setupChildView(position, object, inflater.inflate(getChildLayoutId(), listView, false), listView);
            listView.addRow(row, position, object);
        }
        return listView;
    }

    /**
     * This stub interface only gets the click listener; the library's ListObject declares more,
     * such as getObjectId.
     */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    public static class DefaultListObject implements ListObject {

        protected Card mParentCard;
        protected OnItemClickListener mOnItemClickListener;

        public DefaultListObject(Card parentCard) {
            mParentCard = parentCard;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }
    }
}
