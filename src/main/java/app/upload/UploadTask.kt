package app.upload

import app.shared.ObjectHolder

/** Uploads the pending events of the send context held by holder. */
class UploadTask(val holder: ObjectHolder)
