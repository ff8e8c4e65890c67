package com.branelix.easyshade.activities;

/**
 * The mode the data transfer activity uses for what is displayed to the user.
 */
public enum DatatransferControlMode {
	/**
	 * Passed to DatatransferView.setDisplayMode to choose what the data transfer screen shows.
	 */
	ES4,
	ES5,
	BGU
}
