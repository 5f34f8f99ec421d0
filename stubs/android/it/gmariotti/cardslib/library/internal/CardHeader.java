/*
 * Small replacement for the card library's CardHeader (it.gmariotti.cardslib), which no registry
 * serves: a layout to inflate, a title, and a hook that binds the inflated view.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

    protected Context mContext;
    protected int mInnerLayout;
    protected String mTitle;

    public CardHeader(Context context, int innerLayout) {
        this.mContext = context;
        this.mInnerLayout = innerLayout;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getInnerLayout() {
        return this.mInnerLayout;
    }

    /** Binds the inflated header view. */
    public void setupInnerViewElements(View view) {
    }
}
