/*
 * The Serializer and Deserializer are a matched pair. The text one writes with toXMLFormat is what
 * the other reads back with newXMLGregorianCalendar, so a value keeps its fields and offset when
 * it is written and read again.
 */
package br.com.melnelix.helper.converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Gson adapters that carry an XMLGregorianCalendar as its XML lexical form, e.g.
 * "2020-01-31T10:15:30.000-03:00".
 */
public class XMLGregorianCalendarConverter {

    public static class Serializer implements JsonSerializer<XMLGregorianCalendar> {

        @Override
        public JsonElement serialize(XMLGregorianCalendar src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toXMLFormat());
        }
    }

    public static class Deserializer implements JsonDeserializer<XMLGregorianCalendar> {

        @Override
        public XMLGregorianCalendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // A new factory is looked up on every call. Only DatatypeConfigurationException,
                // thrown when no factory implementation is available, is wrapped. A string that
                // isn't a valid lexical value makes newXMLGregorianCalendar throw
                // IllegalArgumentException, which passes through unwrapped.
                return DatatypeFactory.newInstance().newXMLGregorianCalendar(json.getAsString());
            } catch (DatatypeConfigurationException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
