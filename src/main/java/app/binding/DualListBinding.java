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

  /**
   * The LRT route page (lrt_route_view): the root layout is the right layout, the header the left
   * one; the route list is the left list and the stop list the right one.
   */
  public static DualListBinding bind(android.view.View root) {
    return new DualListBinding(root.findViewById(com.galbefen.R.id.left_list_layout), (LinearLayout) root,
        root.findViewById(com.galbefen.R.id.left_recycler_view), root.findViewById(com.galbefen.R.id.right_recycler_view));
  }

  public LinearLayout getLrtRouteHeaderView() { return leftListLayout; }

  public LinearLayout getLrtRouteLayout() { return rightListLayout; }

  public RecyclerView getLrtRouteListView1() { return leftRecyclerView; }

  public RecyclerView getLrtRouteListView2() { return rightRecyclerView; }
}
