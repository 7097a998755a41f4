/*
 * Empty request body with no fields; Gson writes it as {}.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

public class QbicApplicationUpdateRequestBody {
}
