package ixmetec.chronicbrowser.download;

/**
 * What the download dialog offers: the first download of the content, an update of installed
 * content, or the continuation of an interrupted download.
 */
public enum DownloadType {
    FIRST_DOWNLOAD,
    UPDATE,
    CONTINUI_DOWNLOAD
}
