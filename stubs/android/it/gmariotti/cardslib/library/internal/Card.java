/*
 * Small replacement for the card library's Card (it.gmariotti.cardslib), which no registry
 * serves. Written from this app's callers: only the members that they use.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

    protected Context mContext;

    /** Whether the card may be swiped away; CardViewNative here never swipes. */
    protected boolean mIsSwipeable;

    public Card(Context context) {
        this.mContext = context;
    }

    public void setSwipeable(boolean swipeable) {
        this.mIsSwipeable = swipeable;
    }
}
