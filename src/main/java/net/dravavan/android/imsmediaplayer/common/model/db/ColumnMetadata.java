/*
 * Describes one database column by its name, its type string and its integer position.
 */
package net.dravavan.android.imsmediaplayer.common.model.db;

public interface ColumnMetadata {
    String getName();

    String getType();

    int getIndex();
}
