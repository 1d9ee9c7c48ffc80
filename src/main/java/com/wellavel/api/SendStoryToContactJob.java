/*
 * Job that sends a story to one contact by a chosen ShareMethod, with story and share ids, sender
 * details, owner id and message. It does not extend a notification job base.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SendStoryToContactJob {
    @SerializedName("__type")
    public String Type = "SendStoryToContactJob";
    /**
     * A ShareMethod constant; its byte key can be turned back into the constant with
     * ShareMethod.findByAbbr.
     */
    @SerializedName("Method")
    public ShareMethod Method;
    @SerializedName("StoryId")
    public String StoryId;
    @SerializedName("StoryShareId")
    public String StoryShareId;
    @SerializedName("SenderName")
    public String SenderName;
    @SerializedName("SenderEmail")
    public String SenderEmail;
    @SerializedName("SenderFullName")
    public String SenderFullName;
    @SerializedName("Contact")
    public String Contact;
    @SerializedName("OwnerId")
    public String OwnerId;
    @SerializedName("Message")
    public String Message;
}
