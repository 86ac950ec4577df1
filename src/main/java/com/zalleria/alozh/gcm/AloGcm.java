package com.zalleria.alozh.gcm;

/**
 * This class is used by application, contains some basic information
 */
public class AloGcm {
	/**
	 * Shared name for the signal that token registration has completed.
	 */
	public static final String TOKEN_REGISTRATION_COMPLETE = "token_registration_complete";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
}
