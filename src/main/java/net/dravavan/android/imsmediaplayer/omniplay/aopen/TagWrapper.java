/*
 * Pairs a fixed id, set once in the constructor, with a public TagInformationList that starts
 * empty.
 */
package net.dravavan.android.imsmediaplayer.omniplay.aopen;

public class TagWrapper {

    private String id;

    public TagInformationList tagInformationList = new TagInformationList();

    public TagWrapper(String id) {
        this.id = id;
    }

    public final String getId() {
        return id;
    }

}
