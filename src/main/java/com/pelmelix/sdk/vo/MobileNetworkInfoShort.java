/*
 * A short signal reading: an id, an optional position and strength values.
 */
package com.pelmelix.sdk.vo;

public class MobileNetworkInfoShort {
	public int id;

	/**
	 * Both coordinates stay null until a position is known.
	 */
	public Double latitude = null;
	public Double longitude = null;

	public float asuLevel;
	public float dbm;
}
