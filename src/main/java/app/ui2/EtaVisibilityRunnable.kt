package app.ui2

/**
 * Changes view visibility, so it must run on the UI thread.
 */
class EtaVisibilityRunnable : Runnable
{
    val holder: ActionListener
    val type: Int

    constructor(holder: ActionListener, type: Int)
    {
        this.type = type
        this.holder = holder
    }
    override fun run()
    {
        // Shows one of the holder's two views, or hides both
        when (this.type)
        {
            // 8 is View.GONE and 0 is View.VISIBLE.
            2 -> {
                this.holder.primaryView.visibility = 8
                this.holder.alternateView.visibility = 8
            }

            1 -> {
                this.holder.alternateView.visibility = 0
                this.holder.primaryView.visibility = 8
            }

            0 -> {
                this.holder.alternateView.visibility = 8
                this.holder.primaryView.visibility = 0
            }

            else -> {
                this.holder.alternateView.visibility = 8
                this.holder.primaryView.visibility = 0
            }
        }
    }
}
