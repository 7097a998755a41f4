/*
 * Empty request type: it serializes to {}.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import java.io.Serializable;

public class DravavanOnlineRequestData implements Serializable {

}
