/*
 * JAXB-bound response that pairs member data with an OAuth2 token, serializing the fields in the
 * order set by propOrder and printing itself as JSON-like text.
 */
package br.com.melnelix.service.types.v1;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApiTokenResponse", propOrder = { "smilesMemberResponse", "smilesApiToken" })
public class ApiTokenResponse implements Serializable {

	protected MemberData smilesMemberResponse;
	protected OAuth2Token smilesApiToken;

	public MemberData getSmilesMemberResponse() {
		return smilesMemberResponse;
	}

	public void setSmilesMemberResponse(MemberData value) {
		this.smilesMemberResponse = value;
	}

	public OAuth2Token getSmilesApiToken() {
		return smilesApiToken;
	}

	public void setSmilesApiToken(OAuth2Token value) {
		this.smilesApiToken = value;
	}
	
	@Override
	public String toString() {
	    String s = "{\"smilesApiToken\":\""+(this.smilesApiToken == null ? "null" : this.smilesApiToken)+
	    		"\",\""+"smilesMemberResponse"+"\":\""+(this.smilesMemberResponse == null ? "null" : this.smilesMemberResponse)+"\"}";
	    // Nested values whose text starts with a brace lose their quotes, so
	    // "smilesApiToken":"{"x":1}" becomes "smilesApiToken":{"x":1}; a null field stays the
	    // quoted text "null".
	    s = s.replace(":\"{", ":{");
	    s = s.replace("}\"", "}");
	    // Quote the elements of bracketed lists that contain no quotes
	    String regex = "(\\[([^\\\"])+\\])";
	    Pattern pattern = Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(s);
	    while(matcher.find()) {
	    	// Turns an unquoted list such as [a, b] into ["a","b"], and the replace on the next
	    	// line rewrites every copy of that text in s.
	    	String newString = matcher.group().replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\"").trim();
	    	s = s.replace(matcher.group(), newString);
	    }
	    return s;
	}
}
