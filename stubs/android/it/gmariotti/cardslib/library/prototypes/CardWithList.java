/*
 * Small replacement for the card library's CardWithList (it.gmariotti.cardslib), which no
 * registry serves: a card with a header and one row per child, each row drawn from
 * getChildLayoutId() and bound by getChildView(ListObject, View).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

    private CardHeader header;
    private List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header, the card and the children, in that order. */
    public void init() {
        this.header = initCardHeader();
        initCard();
        this.children = initChildren();
    }

    public CardHeader getCardHeader() {
        return this.header;
    }

    public List<ListObject> getChildren() {
        return this.children;
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    /** Binds one child to its inflated row view. */
    public abstract View getChildView(ListObject object, View convertView);

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    public static class DefaultListObject implements ListObject {

        protected Card mParentCard;
        private OnItemClickListener onItemClickListener;

        public DefaultListObject(Card parentCard) {
            this.mParentCard = parentCard;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return this.onItemClickListener;
        }
    }
}
