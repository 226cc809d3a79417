/*
 * Contract with one method that receives a whole list of phases; implementations decide what used
 * space they assign.
 */
package ixmetec.chronicbrowser.helpers;

import java.util.List;

import ixmetec.chronicbrowser.model.Phase;

public interface IPhaseSpaceCalculator {
	
	void setUsedSpace(List<Phase> phases);
}
