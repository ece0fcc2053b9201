// Stand-in for com.amazonaws.auth.CognitoCachingCredentialsProvider: no sign-in is made; the
// S3 stand-in stores files in the backend stand-in, which needs no credentials.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    /**
     * This keeps nothing, unlike the SDK's provider, which gets and caches Cognito credentials for
     * the pool.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
