/*
 * Base e-mail job naming a template, a sender and a recipient, plus an HTML-attachment flag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class EmailNotificationJob {
    /**
     * Set by the field initializer; subclass constructors run afterwards and replace it with their
     * own tag.
     */
    @SerializedName("__type")
    public String Type = "EmailNotificationJob";

    @SerializedName("TemplateName")
    public String TemplateName;

    @SerializedName("To")
    public String To;

    @SerializedName("From")
    public String From;

    @SerializedName("SendAsHtmlAttachment")
    public Boolean SendAsHtmlAttachment;
}
