/*
 * Empty response type; Gson ignores every key of the JSON body.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import java.io.Serializable;

public class QbicChangeSecurityPasswordResult  implements Serializable {
}
