/*
 * Defines shared constants: language and country codes, Spanish, Portuguese and US locales, user
 * custom field names, session attribute keys, a role name, a URL suffix, and the HTTP channel
 * header with its values.
 */
package br.com.melnelix.helper;

import java.util.Locale;

/**
 * Every field declared in an interface is implicitly public, static and final, so the codes below
 * without public are just as visible as the rest.
 */
public interface SmilesLegacyConstants {
	
	static final String LANGUAGE_PTB = "PTB";

	static final String LANGUAGE_ENU = "ENU";

	static final String LANGUAGE_ESN = "ESN";

	static final String COUNTRY_USA = "USA";

	static final String COUNTRY_ARGENTINA = "ARGENTINA";
	
	static final String COUNTRY_CHILE = "CHILE";

	static final String COUNTRY_COLOMBIA = "COLOMBIA";

	static final String COUNTRY_VENEZUELA = "VENEZUELA";

	static final String COUNTRY_BOLIVIA = "BOLIVIA";

	/**
	 * Two spellings of this country are kept as distinct values, so a comparison that should
	 * accept either form has to check both.
	 */
	static final String COUNTRY_PARAGUAI = "PARAGUAI";

	static final String COUNTRY_PARAGUAY = "PARAGUAY";

	/**
	 * Same as the paired spellings above, two distinct values for one country.
	 */
	static final String COUNTRY_URUGUAI = "URUGUAI";

	static final String COUNTRY_URUGUAY = "URUGUAY";
	
	public static final Locale LOCALE_EN_US = Locale.US;
	/**
	 * Each locale is built from a lower-case ISO language and an upper-case ISO country, so
	 * LOCALE_ES_AR prints as es_AR.
	 */
	public static final Locale LOCALE_ES_AR = new Locale("es", "AR");
	public static final Locale LOCALE_ES_BO = new Locale("es", "BO");
	public static final Locale LOCALE_ES_CL = new Locale("es", "CL");
	public static final Locale LOCALE_ES_CO = new Locale("es", "CO");
	public static final Locale LOCALE_ES_PY = new Locale("es", "PY");
	public static final Locale LOCALE_ES_UY = new Locale("es", "UY");
	public static final Locale LOCALE_ES_VE = new Locale("es", "VE");
	public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");

	public static final String USER_CUSTOM_FIELD_ACCESS_TOKEN = "accessToken";
	public static final String USER_CUSTOM_FIELD_ACCESS_TOKEN_CALLCENTER = "accessTokenCallcenter";

	public static final String REFRESH_USER_DATA = "refresh_user_data";
	public static final String MEMBER_DATA = "member_data_session_object";

	public static final String ROLE_SMILES = "SMILES";
	public static final String IS_CALLCENTER = "is_callcenter_session_object";

	/**
	 * A suffix meant to be appended to a URL, for example "/flights" becomes
	 * "/flights-callcenter".
	 */
	public static final String CALLCENTER_APPEND_URL = "-callcenter";
	
	/**
	 * Header name; CHANNEL_MOBILE, CHANNEL_WEB and CHANNEL_CALLCENTER are its values.
	 */
	public static final String HTTP_HEADER_CHANNEL = "Channel";
	public static final String CHANNEL_MOBILE = "Mobile";
	public static final String CHANNEL_WEB = "Web";
	public static final String CHANNEL_CALLCENTER = "Callcenter";

}
