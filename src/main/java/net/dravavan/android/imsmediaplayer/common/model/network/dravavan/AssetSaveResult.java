/*
 * Empty result type: no fields, so no response value is kept.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import java.io.Serializable;

public class AssetSaveResult implements Serializable {

}
