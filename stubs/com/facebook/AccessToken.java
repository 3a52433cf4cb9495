// Stand-in for the Facebook SDK's AccessToken: here it stands for the account that signed in.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }
}
