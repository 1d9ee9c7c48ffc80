/*
 * Adds no fields to StoryRequest, and only its Type value "StorySuggestionRequest" tells it apart.
 */
package com.wellavel.api;

@SuppressWarnings("all")
public class StorySuggestionRequest extends StoryRequest {
    public StorySuggestionRequest() { Type = "StorySuggestionRequest"; }

}
