/*
 * Holds three LinearLayout rows as public final fields, filled once by the constructor in the
 * order given. All three arguments share a type, so passing them in the wrong order compiles and
 * swaps the rows.
 */
package app.binding;

import android.widget.LinearLayout;

public final class TripleRowBinding {
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;
    public final LinearLayout thirdRow;

    public TripleRowBinding(LinearLayout firstRow, LinearLayout secondRow, LinearLayout thirdRow) {
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
    }
}
