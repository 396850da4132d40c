package app.base

/** A piece of work a screen hands to a dialog, run through execute() once the dialog is done. */
abstract class BaseTask {
    abstract fun execute()
}
