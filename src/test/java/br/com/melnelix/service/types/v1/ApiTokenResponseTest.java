/*
 * Pins ApiTokenResponse.toString: the nested token is embedded as its own JSON object, without
 * quotes, while an unset member response prints as the quoted text "null".
 */
package br.com.melnelix.service.types.v1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApiTokenResponseTest {

    @Test
    public void toStringUnquotesTheNestedToken() {
        OAuth2Token token = new OAuth2Token();
        token.setValue("abc");
        ApiTokenResponse response = new ApiTokenResponse();
        response.setSmilesApiToken(token);

        assertEquals("{\"smilesApiToken\":{\"value\":\"abc\"},\"smilesMemberResponse\":\"null\"}", response.toString());
    }
}
