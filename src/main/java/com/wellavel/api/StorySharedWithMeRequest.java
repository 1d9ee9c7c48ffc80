/*
 * Adds no fields to StoryRequest, and only its Type value "StorySharedWithMeRequest" tells it
 * apart.
 */
package com.wellavel.api;

@SuppressWarnings("all")
public class StorySharedWithMeRequest extends StoryRequest {
    public StorySharedWithMeRequest() { Type = "StorySharedWithMeRequest"; }

}
