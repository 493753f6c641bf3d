/*
 * Callback contract whose implementations receive a JSON response through onResponse.
 */
package client.push.library.network;

import org.json.JSONObject;

public abstract class ResponseHandler {

    public abstract void onResponse(JSONObject response) ;

}
