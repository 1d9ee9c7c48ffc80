/*
 * Comment update request with no fields of its own; only its Type name differs.
 */
package com.wellavel.api;

public class RemoveVoteRequest extends CommentUpdateRequest {
    public RemoveVoteRequest() {
        super();
        Type = "RemoveVoteRequest";
    }
}
