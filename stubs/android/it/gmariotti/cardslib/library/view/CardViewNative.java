/*
 * Small replacement for the card library's CardViewNative (it.gmariotti.cardslib), which no
 * registry serves: draws a CardWithList's header and one row per child, and sends a row's click
 * to that child's listener.
 */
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

    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return this.card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // A card that is not a CardWithList leaves this view empty in this stub, unlike the card
        // library, whose CardViewNative draws any Card's header and content.
        if (!(card instanceof CardWithList)) {
            return;
        }
        CardWithList listCard = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = listCard.getCardHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getInnerLayout(), this, false);
            header.setupInnerViewElements(headerView);
            addView(headerView);
        }
        if (listCard.getChildren() == null) {
            return;
        }
        for (final CardWithList.ListObject child : listCard.getChildren()) {
            View row = listCard.getChildView(child, inflater.inflate(listCard.getChildLayoutId(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child.getOnItemClickListener() != null) {
                        child.getOnItemClickListener().onItemClick(child);
                    }
                }
            });
            addView(row);
        }
    }

    /** Shows another card in place of the current one. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
