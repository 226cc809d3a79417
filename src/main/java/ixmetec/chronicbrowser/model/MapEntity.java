package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.MapPosition;

/**
 * An entity with a place on the world map.
 */
public interface MapEntity extends HistoryEntity {

    MapPosition getMapPosition();

    void setMapPosition(MapPosition mapPosition);
}
