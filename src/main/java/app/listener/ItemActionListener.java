package app.listener;

import android.view.View;

/**
 * A tap on one of the controls inside a list item: the control and the item's position.
 */
public interface ItemActionListener {
    void onItemAction(View view, int position);
}
