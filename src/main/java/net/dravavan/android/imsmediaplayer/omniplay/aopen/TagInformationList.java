/*
 * Ordered map from string keys to string lists that keeps insertion order.
 */
package net.dravavan.android.imsmediaplayer.omniplay.aopen;

import java.util.LinkedHashMap;
import java.util.List;

public class TagInformationList extends LinkedHashMap<String, List<String>> {

}
