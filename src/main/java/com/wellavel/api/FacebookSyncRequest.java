/*
 * Social-media sync request distinguished only by its "__type" tag.
 */
package com.wellavel.api;

public class FacebookSyncRequest extends SocialMediaSyncRequest {
    public FacebookSyncRequest() {
        Type = "FacebookSyncRequest";
    }
}
