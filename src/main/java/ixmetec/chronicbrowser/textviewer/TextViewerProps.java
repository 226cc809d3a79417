/*
 * Holds a viewer position: the entity shown, its vertical scroll offset and its section index.
 * Only posY can change after construction, and TextViewerController refreshes it from the WebView
 * before handing the object out.
 */
package ixmetec.chronicbrowser.textviewer;

import ixmetec.chronicbrowser.model.HistoryEntity;

public class TextViewerProps {
    private HistoryEntity historyEntity;
    private int posY, section;

    public TextViewerProps(HistoryEntity historyEntity, int posY, int section) {

        this.historyEntity = historyEntity;
        this.posY = posY;
        this.section = section;
    }

    public HistoryEntity getHistoryEntity() {

        return historyEntity;
    }

    public int getSection() {
        return section;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }
}
