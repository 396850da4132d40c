/*
 * Runnable that sets the visibility of a search-result holder's progress bar and remarks label
 * from a type code fixed at construction.
 */
package app.ui2

class EtaVisibilityRunnable : Runnable
{
    val holder: P2pSearchResultViewHolder
    val type: Int

    constructor(holder: P2pSearchResultViewHolder, type: Int)
    {
        this.type = type
        this.holder = holder
    }
    override fun run()
    {
        // Shows one of the holder's two views, or hides both
        when (this.type)
        {
            // Type 2 hides both views (8 is View.GONE).
            2 -> {
                this.holder.remarksLabel.visibility = 8
                this.holder.progressBar.visibility = 8
            }

            // Type 1 shows the progress bar (0 is View.VISIBLE) and hides the label.
            1 -> {
                this.holder.progressBar.visibility = 0
                this.holder.remarksLabel.visibility = 8
            }

            // Type 0, and any other value, shows the label and hides the bar.
            0 -> {
                this.holder.progressBar.visibility = 8
                this.holder.remarksLabel.visibility = 0
            }

            else -> {
                this.holder.progressBar.visibility = 8
                this.holder.remarksLabel.visibility = 0
            }
        }
    }
}
