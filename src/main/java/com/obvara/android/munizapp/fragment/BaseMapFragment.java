/*
 * Map fragment base that gives subclasses a logger named after their runtime class.
 */
package com.obvara.android.munizapp.fragment;

import com.google.android.gms.maps.SupportMapFragment;

import logging.android.core.Logger;

public class BaseMapFragment extends SupportMapFragment {

	protected Logger log = Logger.getLogger(getClass().getSimpleName());
}
