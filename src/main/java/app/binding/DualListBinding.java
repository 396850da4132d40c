package app.binding;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a left and a right pair, each a container layout plus a RecyclerView. The constructor
 * takes both layouts first and then both lists, not one pair after the other.
 */
public final class DualListBinding {
  public final LinearLayout leftListLayout;

  public final LinearLayout rightListLayout;

  public final RecyclerView leftRecyclerView;

  public final RecyclerView rightRecyclerView;

  public DualListBinding(LinearLayout leftListLayout, LinearLayout rightListLayout,
      RecyclerView leftRecyclerView, RecyclerView rightRecyclerView) {
    this.leftListLayout = leftListLayout;
    this.rightListLayout = rightListLayout;
    this.leftRecyclerView = leftRecyclerView;
    this.rightRecyclerView = rightRecyclerView;
  }
}
