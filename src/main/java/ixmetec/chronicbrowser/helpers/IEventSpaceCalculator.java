/*
 * Contract with one method that receives a whole list of events; implementations decide what used
 * space they assign.
 */
package ixmetec.chronicbrowser.helpers;

import java.util.List;

import ixmetec.chronicbrowser.model.Event;

public interface IEventSpaceCalculator {

	void setUsedSpace(List<Event> events);

}
