/*
 * Builds Playblocks from JSON through Gson with only PlayBlockID and SeqNo set, then checks
 * sorting by SeqNo and lookup by id.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PlayblockTest {

    private static Playblock block(int id, int seqNo) {
        return new Gson().fromJson("{\"PlayBlockID\":" + id + ",\"SeqNo\":" + seqNo + "}", Playblock.class);
    }

    @Test
    public void sortsBySequenceStablyAndFindsById() {
        Playblock a = block(7, 2), b = block(8, 1), c = block(9, 2);
        List<Playblock> input = Arrays.asList(a, b, c);

        ArrayList<Playblock> sorted = Playblock.sortPlayblockBySequence(input);

        // b (SeqNo 1) comes first, then a and c (both SeqNo 2) in input order, so ties keep their
        // order; the input list itself stays as it was.
        assertEquals(Arrays.asList(b, a, c), sorted);
        assertSame(a, input.get(0));
        // A null entry is passed over, and an id that isn't there or a null list gives null.
        assertSame(c, Playblock.getPlayBlockByID(Arrays.asList(null, a, c), 9L));
        assertNull(Playblock.getPlayBlockByID(input, 10L));
        assertNull(Playblock.getPlayBlockByID(null, 7L));
    }
}
