/*
 * Maps between currency codes, country names and Locale objects for a fixed set of currencies and
 * countries, with Brazilian Portuguese as the usual fallback.
 */
package br.com.melnelix.helper;

import java.util.Locale;

public class LocaleUtil {

	/**
	 * A null code gives pt_BR but an unknown code gives en_US, so null and unrecognized input are
	 * not treated alike.
	 */
	public static Locale getLocale(String currencyCode) {
		if (currencyCode == null)
			return new Locale("pt", "BR");
		switch (currencyCode) {
		case "BRL":
			return new Locale("pt", "BR");
		case "ARS":
			return new Locale("es", "AR");
		case "USD":
			return new Locale("en", "US");
		case "BOB":
			return new Locale("es", "BO");
		case "CLP":
			return new Locale("es", "CL");
		case "COP":
			return new Locale("es", "CO");
		case "VEF":
			return new Locale("es", "VE");
		case "UYU":
			return new Locale("es", "UY");
		case "PYG":
			return new Locale("es", "PY");
		case "DOP":
			return new Locale("es", "DO");
		default:
			return new Locale("en", "US");
		}
	}

	/**
	 * Language and country are compared ignoring case, and any locale not listed, pt_BR included,
	 * yields BRL; e.g. es_MX gives BRL. The locale must not be null.
	 */
	public static String getCurrencyCode(Locale locale) {
		String currencyCode = "";

		if (locale.getLanguage().equalsIgnoreCase("es") && locale.getCountry().equalsIgnoreCase("AR"))
			currencyCode = "ARS";
		else if (locale.getLanguage().equalsIgnoreCase("en") && locale.getCountry().equalsIgnoreCase("US"))
			currencyCode = "USD";
		else if (locale.getLanguage().equalsIgnoreCase("es") && locale.getCountry().equalsIgnoreCase("BO"))
			currencyCode = "BOB";
		else if (locale.getLanguage().equalsIgnoreCase("es") && locale.getCountry().equalsIgnoreCase("CL"))
			currencyCode = "CLP";
		else if (locale.getLanguage().equalsIgnoreCase("es") && locale.getCountry().equalsIgnoreCase("CO"))
			currencyCode = "COP";
		else if (locale.getLanguage().equalsIgnoreCase("es") && locale.getCountry().equalsIgnoreCase("VE"))
			currencyCode = "VEF";
		else if (locale.getLanguage().equalsIgnoreCase("es") && locale.getCountry().equalsIgnoreCase("UY"))
			currencyCode = "UYU";
		else if (locale.getLanguage().equalsIgnoreCase("es") && locale.getCountry().equalsIgnoreCase("PY"))
			currencyCode = "PYG";
		else if (locale.getLanguage().equalsIgnoreCase("es") && locale.getCountry().equalsIgnoreCase("DO"))
			currencyCode = "DOP";
		else
			currencyCode = "BRL";

		return currencyCode;
	}
	
	/**
	 * The name is upper-cased first, so brasil and Brasil both match. Portuguese and English
	 * spellings are accepted for several countries, and empty or unknown names give pt_BR. The
	 * argument must not be null.
	 */
	public static Locale getLocaleFromCountry(String country) {
		switch (country.toUpperCase()) {
		case "BRASIL":
		case "BRAZIL":
			return new Locale("pt", "BR");
		case "":
			return new Locale("pt", "BR");
		case "ARGENTINA":
			return new Locale("es", "AR");
		case "CHILE":
			return new Locale("es", "CL");
		case "COLOMBIA":
			return new Locale("es", "CO");
		case "USA":
			return new Locale("en", "US");
		case "VENEZUELA":
			return new Locale("es", "VE");
		case "BOLIVIA":
			return new Locale("es", "BO");
		case "PARAGUAI":
		case "PARAGUAY":
			return new Locale("es", "PY");
		case "URUGUAI":
		case "URUGUAY":
			return new Locale("es", "UY");
		default:
			return new Locale("pt", "BR");
		}
	}
}
