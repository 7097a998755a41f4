/*
 * Holds one location and address record as Gson reads it from JSON, where each @SerializedName
 * annotation binds a JSON key to the public field of the same name. The class is also
 * Serializable, so whole instances can go through Java object serialization. Callers read values
 * either straight from the public fields or through the getters, which return those fields
 * unchanged. There are no setters, so any change is a direct field write, and nothing is checked
 * or derived: what the JSON supplied is what callers get.
 */
package net.dravavan.android.imsmediaplayer.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DbLocationAddress implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible edits,
	 * and changing it makes old streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 3654426692945446977L;
	/**
	 * Each annotation string equals its field name, so a Java field can be renamed without
	 * changing the JSON key as long as the annotation string stays the same. A key missing from
	 * the JSON leaves the field at its Java default: 0 for int, false for boolean and null for
	 * String.
	 */
	@SerializedName("CustomerId")
	public int CustomerId;
	@SerializedName("AddressId")
	public int AddressId;
	@SerializedName("GroupMemberId")
	public int GroupMemberId;
	@SerializedName("LocationId")
	public int LocationId;
	@SerializedName("LocationTypeId")
	public int LocationTypeId;
	@SerializedName("LocationName")
	public String LocationName;
	@SerializedName("LocationIsOffice")
	public boolean LocationIsOffice;
	@SerializedName("IsCustomerAddress")
	public boolean IsCustomerAddress;
	@SerializedName("Country")
	public String Country;
	@SerializedName("Zip")
	public String Zip;
	@SerializedName("City")
	public String City;
	@SerializedName("Street")
	public String Street;
	@SerializedName("AddressFrom")
	public String AddressFrom;
	@SerializedName("AddressTo")
	public String AddressTo;
	@SerializedName("AddressType")
	public String AddressType;
	@SerializedName("OfficialRef")
	public String OfficialRef;
	@SerializedName("ModifiedByIP")
	public String ModifiedByIP;
	@SerializedName("State")
	public String State;
	@SerializedName("StateCode")
	public String StateCode;
	@SerializedName("ContactPersonName")
	public String ContactPersonName;
	@SerializedName("ContactPersonNumber")
	public String ContactPersonNumber;
	@SerializedName("LocationFullName")
	public String LocationFullName;
	@SerializedName("OrganisationID")
	public String OrganisationID;
	@SerializedName("IsReseller")
	public boolean IsReseller;
	@SerializedName("Identifier")
	public String Identifier;
	@SerializedName("CustomerPrefix")
	public String CustomerPrefix;
	@SerializedName("CustomerName")
	public String CustomerName;
	@SerializedName("LocationPrefix")
	public String LocationPrefix;
	@SerializedName("LocationSequence")
	public int LocationSequence;
	@SerializedName("CustomerLicenseType")
	public String CustomerLicenseType;
	@SerializedName("NetworkName")
	public String NetworkName;
	@SerializedName("PublicIP")
	public String PublicIP;
	

	/**
	 * @return the customerId
	 */
	public int getCustomerId() {
		return CustomerId;
	}

	/**
	 * @return the groupMemberId
	 */
	public int getGroupMemberId() {
		return GroupMemberId;
	}

	/**
	 * @return the locationId
	 */
	public int getLocationId() {
		return LocationId;
	}

	/**
	 * @return the locationTypeId
	 */
	public int getLocationTypeId() {
		return LocationTypeId;
	}

	/**
	 * @return the locationName
	 */
	public String getLocationName() {
		// String getters return null when the JSON lacked the key or held null, so callers must
		// check before using the value.
		return LocationName;
	}

	/**
	 * @return the locationIsOffice
	 */
	public boolean isLocationIsOffice() {
		return LocationIsOffice;
	}

	/**
	 * @return the isCustomerAddress
	 */
	public boolean isCustomerAddress() {
		// The getter is named isCustomerAddress but reads the IsCustomerAddress field, which is
		// unlike the isLocationIsOffice pattern above.
		return IsCustomerAddress;
	}

	/**
	 * @return the addressId
	 */
	public int getAddressId() {
		return AddressId;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return Country;
	}

	/**
	 * @return the zip
	 */
	public String getZip() {
		return Zip;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return City;
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return Street;
	}

	/**
	 * @return the addressFrom
	 */
	public String getAddressFrom() {
		return AddressFrom;
	}

	/**
	 * @return the addressTo
	 */
	public String getAddressTo() {
		return AddressTo;
	}

	/**
	 * @return the addressType
	 */
	public String getAddressType() {
		return AddressType;
	}

	/**
	 * @return the officialRef
	 */
	public String getOfficialRef() {
		return OfficialRef;
	}

	/**
	 * @return the modifiedByIP
	 */
	public String getModifiedByIP() {
		return ModifiedByIP;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return State;
	}

	/**
	 * @return the stateCode
	 */
	public String getStateCode() {
		return StateCode;
	}

	/**
	 * @return the contactPersonName
	 */
	public String getContactPersonName() {
		return ContactPersonName;
	}

	/**
	 * @return the contactPersonNumber
	 */
	public String getContactPersonNumber() {
		return ContactPersonNumber;
	}

	/**
	 * The getters from here on have no Javadoc, but like those above they return the stored field
	 * as it is, including null.
	 */
	public String getLocationFullName() {
		return LocationFullName;
	}

	public String getOrganisationID() {
		return OrganisationID;
	}

	public boolean isReseller() {
		// An absent IsReseller key reads as false and cannot be told apart from an explicit false.
		return IsReseller;
	}

	public String getIdentifier() {
		return Identifier;
	}

	public String getCustomerPrefix() {
		return CustomerPrefix;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getLocationPrefix() {
		return LocationPrefix;
	}

	public int getLocationSequence() {
		// A missing LocationSequence yields 0, so 0 may mean either no value or a real first
		// position.
		return LocationSequence;
	}

	public String getCustomerLicenseType() {
		return CustomerLicenseType;
	}

	public String getNetworkName() {
		return NetworkName;
	}

	public String getPublicIP() {
		// PublicIP is kept as the raw JSON string, with no check of its address format.
		return PublicIP;
	}

}
