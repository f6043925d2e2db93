package com.obvara.android.munizapp.adapter;

import com.obvara.android.munizapp.model.Issue;

import java.util.Comparator;

/**
 * Orders Issue objects by municipality id, ascending. Because the Comparator is raw, compare casts
 * both arguments, so any element that is not an Issue throws ClassCastException.
 */
class ItemComparator implements Comparator {

	final ReportsAdapter adapter;

	ItemComparator(ReportsAdapter adapter) {
		this.adapter = adapter;
	}
	/**
	 * Compares two Issue objects by their municipality ids
	 * 
	 * @param lhs {@link Issue}
	 * @param rhs {@link Issue}
	 * @return 0 if lhs is equivalent to rhs
	 *         >0 if lhs is larger than rhs
	 *         <0 if rhs is larger than lhs
	 */
	public int compareIds(Issue lhs, Issue rhs) {
		// Returns only -1, 0 or 1 from explicit comparisons rather than subtracting ids.
		if(lhs.getMunicipalityId() > rhs.getMunicipalityId()) {
			return 1;
		} else if(lhs.getMunicipalityId() < rhs.getMunicipalityId()) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareIds((Issue) lhs, (Issue) rhs);
	}

}
