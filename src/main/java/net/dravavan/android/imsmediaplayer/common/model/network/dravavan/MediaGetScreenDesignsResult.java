/*
 * Holds the screen designs returned for a channel. When callers fetch them with bounds, designs of
 * three widget types are passed those bounds through initCiCConfiguration before the list is
 * handed back.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.ScreenDesignDTO;

public class MediaGetScreenDesignsResult {

    /**
     * Built as a copy of the field's list. The copy holds the same design objects and serves only
     * as the source that get reads from.
     */
    private class ScreenDesignsWithCiCConfiguration extends ArrayList<ScreenDesignDTO> {
        private ScreenDesignsWithCiCConfiguration() {
            super(mScreenDesignDTOs);
        }

        /**
         * Walks every index, lets get configure each design, and writes it back into the field's
         * list. That list itself is returned, not the copy.
         */
        ArrayList<ScreenDesignDTO> getAll(double x, double y, double width, double height) {
            int size = mScreenDesignDTOs.size();
            for (int i = 0; i < size; i++) {
                mScreenDesignDTOs.set(i, get(i, x, y, width, height));
            }
            return mScreenDesignDTOs;
        }

        /**
         * Matches three widget types, ignoring case. For example, given types ChannelMedia, clock
         * and null, only the first gets initCiCConfiguration(x, y, width, height), and the null
         * check skips the last. The returned element comes from the copy and is the same object as
         * in the field.
         */
        public ScreenDesignDTO get(int index, double x, double y, double width, double height) {
            if (mScreenDesignDTOs.get(index).getWidgetTypeID() != null && (mScreenDesignDTOs.get(index).getWidgetTypeID().equalsIgnoreCase("channelmedia")
                    || mScreenDesignDTOs.get(index).getWidgetTypeID().equalsIgnoreCase("globalchannel") ||
                    mScreenDesignDTOs.get(index).getWidgetTypeID().equalsIgnoreCase("nrktv"))) {
                mScreenDesignDTOs.get(index).initCiCConfiguration(x, y, width, height);
            }

            return super.get(index);
        }
    }

    @SerializedName("Media_GetScreenDesignsByChannelResult")
    private ArrayList<ScreenDesignDTO> mScreenDesignDTOs;

    /**
     * Returns null for both a missing and an empty list, so callers cannot tell the two apart.
     * Each call runs the configuration again with the new bounds on the same objects.
     */
    public ArrayList<ScreenDesignDTO> getScreenDesignDTOs(double x, double y, double width, double height) {

        if (mScreenDesignDTOs != null && mScreenDesignDTOs.size() != 0) {
            return new ScreenDesignsWithCiCConfiguration().getAll(x, y, width, height);
        } else {
            return null;
        }
    }
}
