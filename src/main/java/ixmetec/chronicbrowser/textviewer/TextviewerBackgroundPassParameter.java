/*
 * Package-private group of an entity, its WikiText and a section index.
 */
package ixmetec.chronicbrowser.textviewer;

import ixmetec.chronicbrowser.model.HistoryEntity;

public class TextviewerBackgroundPassParameter {
    HistoryEntity historyEntity;
    WikiText wikiText;
    int section;
}
