package app.listener;

import android.view.View;

/**
 * A tap on a list item: the view tapped and the item's position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
