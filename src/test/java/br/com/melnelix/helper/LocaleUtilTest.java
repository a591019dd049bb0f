/*
 * Pins LocaleUtil's mappings between currency codes, locales and country names, including the
 * inputs that fall back to pt_BR or BRL.
 */
package br.com.melnelix.helper;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LocaleUtilTest {

    private static final Locale PT_BR = new Locale("pt", "BR");

    @Test
    public void getLocaleMapsCurrencyCodes() {
        assertEquals(new Locale("es", "AR"), LocaleUtil.getLocale("ARS"));
        // The fallbacks differ: a null code gives pt_BR, but an unmapped code such as EUR gives
        // Locale.US.
        assertEquals(PT_BR, LocaleUtil.getLocale(null));
        assertEquals(Locale.US, LocaleUtil.getLocale("EUR"));
    }

    @Test
    public void getCurrencyCodeMapsLocales() {
        // The Locale constructor lowercases the language and uppercases the country, so ("ES",
        // "cl") equals es_CL.
        assertEquals("CLP", LocaleUtil.getCurrencyCode(new Locale("ES", "cl")));
        assertEquals("BRL", LocaleUtil.getCurrencyCode(Locale.FRANCE));
        assertEquals("UYU", LocaleUtil.getCurrencyCode(LocaleUtil.getLocale("UYU")));
    }

    @Test
    public void getLocaleFromCountryIgnoresCaseAndSpelling() {
        // The Portuguese spelling and the English spelling, in either case, give the same locale.
        // A country with no mapping, such as Portugal, falls back to pt_BR.
        assertEquals(new Locale("es", "PY"), LocaleUtil.getLocaleFromCountry("paraguai"));
        assertEquals(new Locale("es", "PY"), LocaleUtil.getLocaleFromCountry("Paraguay"));
        assertEquals(PT_BR, LocaleUtil.getLocaleFromCountry(""));
        assertEquals(PT_BR, LocaleUtil.getLocaleFromCountry("Portugal"));
    }
}
