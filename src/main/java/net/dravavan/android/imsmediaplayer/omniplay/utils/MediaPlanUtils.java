/*
 * Builds a play order from media items grouped into play blocks, interleaving the blocks in
 * rounds. Each block's position is remembered across calls in a map that the caller owns and that
 * this code mutates. The other helpers sort items by file size or filter them by block id.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

public class MediaPlanUtils {

    private MediaPlanUtils() {
    }

    /**
     * In each of itemsToAdd rounds, every block adds getNoMediaFiles() consecutive items from its
     * stored index, wrapping at the end. Example, starting from empty state: block A [a1,a2,a3]
     * with count 2 and block B [b1] with count 1 give three rounds: a1 a2 b1 a3 a1 b1 a2 a3 b1.
     * The state is left at A=0 and B=0.
     */
    public static ArrayList<MediaInfo> generateMediaPlan(List<MediaInfo> items, Map<Long, Integer> mediaPlanState) {
        ArrayList<MediaInfo> list = new ArrayList<MediaInfo>(items);
        // Collections.sort is stable, so items keep their input order within a block.
        Collections.sort(list, new MediaPlanSorted());

        Map<Long, List<MediaInfo>> blocks = new LinkedHashMap<>();
        for (MediaInfo item : list) {
            long key = item.getPlayBlockId();
            if (!blocks.containsKey(key)) {
                blocks.put(key, new ArrayList<MediaInfo>());
            }

            // add in case item does not exist yet
            List<MediaInfo> l = blocks.get(key);
            // Duplicates are detected through MediaInfo's equals and dropped.
            if (!l.contains(item)) {
                l.add(item);
            }
        }

        // The sorted copy is emptied and reused as the output plan.
        list.clear();

        int itemsToAdd = 0;

        for (Map.Entry<Long, List<MediaInfo>> entry : blocks.entrySet()) {
            // randomize item order
            if (entry.getValue().size() > 0) {
                MediaInfo item = entry.getValue().get(0);
                // Only the block's first item decides its play order, compared case-insensitively
                // with "random". A random block is reshuffled on every call while its stored index
                // still applies to the new order.
                if (item.getPlayOrderDescription() != null &&
                        item.getPlayOrderDescription().equalsIgnoreCase("random")) {
                    Collections.shuffle(entry.getValue());
                }
            }

            // count max items to add
            if (entry.getValue().size() > itemsToAdd) {
                itemsToAdd = entry.getValue().size();
            }
        }

        // create list of connected playBlocks (cycles)
        for (int loop = 0; loop < itemsToAdd; loop++) {
            for (Map.Entry<Long, List<MediaInfo>> entry : blocks.entrySet()) {
                // sanity check
                if (entry.getValue() == null || entry.getValue().isEmpty())
                    continue;

                long key = entry.getKey();
                int index = 0;

                Integer storedIndex = mediaPlanState.get(key);
                if (storedIndex != null) {
                    index = storedIndex;
                    // A stored index that is now past the block's end, because the block shrank,
                    // restarts at 0.
                    if (index >= entry.getValue().size()) {
                        index = 0;
                    }
                }

                MediaInfo infoInPlayBlock = entry.getValue().get(0);
                // The count comes from the block's first item; a count of 0 adds nothing, but the
                // index is still saved.
                int numberOfItems = infoInPlayBlock.getNoMediaFiles();
                for (int i = 0; i < numberOfItems; i++) {
                    list.add(entry.getValue().get(index));
                    index++;
                    if (index >= entry.getValue().size()) {
                        index = 0;
                    }
                }
                // save "index" for next iteration
                mediaPlanState.put(key, index);
            }
        }

        return list;
    }

    /**
     * Returns a new list in ascending file size, with ties ordered by media id; the input list is
     * not reordered.
     */
    public static ArrayList<MediaInfo> sortMediaPlanBySize(List<MediaInfo> items){
        ArrayList<MediaInfo> list = new ArrayList<>(items);
        Collections.sort(list, new MediaPlanSortedBySize());
        return list;
    }


    private static class MediaPlanSorted implements Comparator<MediaInfo> {
        @Override
        public int compare(MediaInfo itemA, MediaInfo itemB) {
            // Blocks with a lower play-block sequence come first, and ties go to the lower block
            // id.
            if (itemA.getPlayBlockSequence() != itemB.getPlayBlockSequence()) {
                return itemA.getPlayBlockSequence() - itemB.getPlayBlockSequence();
            } else if (itemA.getPlayBlockId() != itemB.getPlayBlockId()) {
                return (int) (itemA.getPlayBlockId() - itemB.getPlayBlockId());
            }
            return 0;
        }
    }

    private static class MediaPlanSortedBySize implements Comparator<MediaInfo> {
        @Override
        public int compare(MediaInfo itemA, MediaInfo itemB) {
            long a, b;
            if (itemA.getFileSize() != itemB.getFileSize()) {
                a = itemA.getFileSize();
                b = itemB.getFileSize();
            } else {
                a = itemA.getMediaID();
                b = itemB.getMediaID();
            }

            return (int) (a - b);
        }
    }

    /**
     * Returns a new list in input order, empty when no item has the given block id.
     */
    public static ArrayList<MediaInfo> getMediaInfosByPlayblockID(ArrayList<MediaInfo> mediaInfos, int playblockID){

        ArrayList<MediaInfo> resultsMediaInfos = new ArrayList<>();

        for(MediaInfo mediaInfo : mediaInfos){
            if(mediaInfo.getPlayBlockId() == playblockID)
                resultsMediaInfos.add(mediaInfo);
        }

        return resultsMediaInfos;
    }
}
