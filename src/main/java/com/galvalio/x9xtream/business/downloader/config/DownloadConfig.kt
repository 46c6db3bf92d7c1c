package com.galvalio.x9xtream.business.downloader.config

/** threads: how many downloads run at once; the others wait (status 3). */
class DownloadConfig(val threads: Int = 2)
