/*
 * Maps the DB_UserCustomersGetResult array into DBCustomer objects; getCustomers returns null, not
 * an empty list, when the key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.DBCustomer;

public class CustomersResult implements Serializable {

    @SerializedName("DB_UserCustomersGetResult")
    private ArrayList<DBCustomer> mCustomers;

    public ArrayList<DBCustomer> getCustomers() {
        return mCustomers;
    }
}
