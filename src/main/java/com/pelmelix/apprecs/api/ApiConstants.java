package com.pelmelix.apprecs.api;

/** The app-recommendations API: JSON answers to GETs under the root set by the setting {@code apprecs_api_root}. */
public class ApiConstants {
	public static final String CATEGORIES = "/categories";
	public static final String COUNTRIES = "/countries";
	public static final String RECOMMENDATIONS = "/recommendations";
	public static final String DETAILS = "/details";

	public static String API_ROOT;
	public static String API_DETAILS;

	public static void setApiRoot(String root) {
		API_ROOT = root;
		API_DETAILS = root + CATEGORIES + "?lang= | " + root + COUNTRIES + "?lang= | " + root + RECOMMENDATIONS
				+ "?country=&category=&tab=&lang= | " + root + DETAILS + "?package=&country=&lang=";
	}
}
