/*
 * Request body naming the application package to remove, sent under the key pkgname.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicUninstallApplicationRequestData implements Serializable {

    @SerializedName("pkgname")
    private final String pkgname;

    public QbicUninstallApplicationRequestData(String pkgname) {
        this.pkgname = pkgname;
    }
}
