/*
 * Empty class; inside this package the simple name Enum resolves here, not to java.lang.Enum.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

public class Enum {

}
