package model

/** Progress of a batch download: the message shown and the percent of finished items. */
class DownloadProgress {
    var message: String? = null
    var percent: Int = 0
}
