package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * AssetTrusts are administrative containers for management and distribution
 * of Assets among the members of the trust.
 */
public class AssetTrust implements IOwned, IVersioned {

    /**
     * Every field except Type starts as null or 0. OwnerName is a separate display field that this
     * class does not keep in step with OwnerId.
     */
    public AssetTrust() {
        Type = "AssetTrust";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;

    /**
     * UUID id of the AssetTrust
     */
    @SerializedName("Id")
    public String Id;

    /**
     * Name of the trust, used as a display heading
     */
    @SerializedName("Name")
    public String Name;

    /**
     * External AssetTrust Key ID
     */
    @SerializedName("Key")
    public String Key;

    /**
     * Expiration date of the trust key
     */
    @SerializedName("KeyExpires")
    public Date KeyExpires;

    /**
     * Members of this trust
     */
    @SerializedName("Members")
    public ArrayList<AssetTrustMember> Members;

    /**
     * Filters applied to assets shared through this trust
     */
    @SerializedName("ShareFilters")
    public ArrayList<AssetTrustFilter> ShareFilters;

    /**
     * Discovery settings of the trust
     */
    @SerializedName("Discovery")
    public AssetTrustDiscovery Discovery;

    /**
     * Asset photo visibility controls
     */
    @SerializedName("PhotoVisibility")
    public TrustPhotoVisibilityRule PhotoVisibility;

    /**
     * Creator and primary owner of the trust
     */
    @SerializedName("OwnerId")
    public String OwnerId;

    /**
     * Owner name for display purposes
     */
    @SerializedName("OwnerName")
    public String OwnerName;

    /**
     * Datetime of AssetTrust creation
     */
    @SerializedName("Created")
    public Date Created;

    /**
     * Primitive int, so JSON without a Version deserializes to 0 rather than null.
     */
    @SerializedName("Version")
    public int Version;

    // interface implementation
    @Override
    public void setOwnerId(String ownerId) {
        // Changes only OwnerId. OwnerName and Members are left as they are, so the display name
        // can disagree with the new owner.
        OwnerId = ownerId;
    }
}
