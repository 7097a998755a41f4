/*
 * Snapshots a list of File objects into Storage records: each has the file name, total space and
 * usable space in bytes, read once at construction. Gson writes them under the "storages" key.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StorageInfo implements Serializable {

	private static final long serialVersionUID = -7808313657333818218L;
	
	@SerializedName("storages") 
	private List<Storage> mStorages;

    public StorageInfo(List<File> storages) {
        mStorages = new ArrayList<>();
        // Null entries are skipped, but a null list throws NullPointerException. Per java.io.File,
        // the space methods return 0 when the path does not name a partition.
        for (File file : storages) {
            if (file != null) {
                Storage dataStorage = new Storage(file.getName(), file.getTotalSpace(), file.getUsableSpace());
                mStorages.add(dataStorage);
            }
        }
	}

    /**
     * Returns the live list, so callers can add to or remove from it.
     */
    public List<Storage> getStorages() {
        return mStorages;
    }

	public static class Storage {

		@SerializedName("name")
        private String mName;

		/**
		 * Byte counts frozen when this record is built; they are not refreshed later.
		 */
		@SerializedName("total_size") 
		private final long mTotalSize;
		
		@SerializedName("available_size") 
		private final long mAvailableSize;

		public Storage(String name, long totalSize, long availableSize) {
            mName = name;
			mTotalSize = totalSize;
			mAvailableSize = availableSize;
		}

        public String getName() {
            return mName;
        }

		public long getTotalSize() {
			return mTotalSize;
		}

		public long getAvailableSize() {
			return mAvailableSize;
		}
	}
}
