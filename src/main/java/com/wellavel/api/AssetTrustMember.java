/*
 * Gson-mapped record that links a client to an asset trust. It holds the member's display name,
 * the date the membership was accepted, and an owner id that the IOwned setter writes.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Class to represent association info between an AssetTrust and a client
 */
public class AssetTrustMember implements IClientOwned, IOwned {

    public AssetTrustMember() {
        Type = "AssetTrustMember";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("ClientId")
    public String ClientId;

    @SerializedName("MemberName")
    public String MemberName;

    @SerializedName("Accepted")
    public Date Accepted;

    @SerializedName("OwnerId")
    public String OwnerId;

    // interface implementations
    @Override
    public void setOwnerId(String ownerId) {
        // Assigns the value with no checks, so a null is stored as given.
        OwnerId = ownerId;
    }
}
