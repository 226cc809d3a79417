package ixmetec.chronicbrowser.worldmap;

import ixmetec.chronicbrowser.model.Event;

/**
 * Coordinate help for events on the map.
 */
public class MapManager {

    private MapManager() {
    }

    /**
     * Sets the event's map position from its longitude and latitude. Both must be non-zero, or the
     * event keeps its stored position and false is returned.
     */
    public static boolean CalculateCoords4Event(Event e) {
        float fEventLocationlon = e.getFlong();
        float fEventLocationLat = e.getFlat();

        if (fEventLocationlon != 0 && fEventLocationLat != 0) {
            MapPoint pointpixel = ChronicaMapNew.getcoords(fEventLocationlon, fEventLocationLat);
            e.setPosition(pointpixel);
            return true;
        }
        return false;
    }
}
