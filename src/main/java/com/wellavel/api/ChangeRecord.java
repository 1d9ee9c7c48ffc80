/*
 * Describes one event in a change stream. Subject and Change are EnumSets, so a single record can
 * name several kinds at once. The record also holds the client that caused the change, the changed
 * object's id, related ids, the owner and a watermark position.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;

public class ChangeRecord {
    public ChangeRecord() {
        Type = "ChangeRecord";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;

    /**
     * The set can hold several subjects, which mirrors the single-bit codes of ChangeSubject.
     */
    @SerializedName("Subject")
    public EnumSet<ChangeSubject> Subject;

    @SerializedName("CausingClientId")
    public String CausingClientId;

    /**
     * Identifier of the changed object
     */
    @SerializedName("SubjectId")
    public String SubjectId;

    @SerializedName("Change")
    public EnumSet<ChangeNature> Change;

    /**
     * Position marker of this change in the change stream
     */
    @SerializedName("Watermark")
    public String Watermark;

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("RelatedIds")
    public String[] RelatedIds;
}
