package recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Gives the list its layout manager and adapter; returns the list for further setup.
 */
fun RecyclerView.attach(layoutManager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>): RecyclerView {
    this.layoutManager = layoutManager
    this.adapter = adapter
    return this
}
