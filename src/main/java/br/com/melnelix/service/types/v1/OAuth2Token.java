/*
 * A serializable JAXB bean that holds one token string, with a toString built by hand as JSON.
 */
package br.com.melnelix.service.types.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OAuth2Token", propOrder = { "value" })
public class OAuth2Token implements Serializable {

	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// No escaping is applied: a null value prints as the quoted text "null", and quotes inside
		// the value are copied as they are.
		return "{\"value\":\"" + value + "\"}";
	}
}
