/*
 * Event carrying one MailAttachment, stored at construction and returned unchanged by
 * getMailAttachment; nothing in the class reassigns it.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MailAttachment;

public class PostitWindowShowEvent {

	private MailAttachment mMailAttachment;
	
	public PostitWindowShowEvent(MailAttachment mailAttachment) {
		mMailAttachment = mailAttachment;
	}
	
	public MailAttachment getMailAttachment() {
		return mMailAttachment;
	}
	
}
