/*
 * Email job for sharing a story: story and share ids, the sender's name, email and full name, the
 * owner id, a message and the Story itself.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SendStoryEmailJob extends EmailNotificationJob {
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
    @SerializedName("OwnerId")
    public String OwnerId;
    @SerializedName("Message")
    public String Message;
    @SerializedName("Story")
    public Story Story;

    public SendStoryEmailJob() {
        super();
        // Replaces any Type value set earlier in the constructor chain with this class name.
        Type = "SendStoryEmailJob";
    }
}
