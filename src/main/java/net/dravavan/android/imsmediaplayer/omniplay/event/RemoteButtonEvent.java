/*
 * Carries a remote button key as a string, plus an optional volume string, and maps such keys to
 * the nested RemoteButton constants.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class RemoteButtonEvent {

	private String mRemoteButton;
	private String mVolume;

	public RemoteButtonEvent(String remoteButtonKey) {
		this.mRemoteButton = remoteButtonKey;
	}

	public RemoteButtonEvent(String remoteButtonKey, String volume) {
		this.mRemoteButton = remoteButtonKey;
		this.mVolume = volume;
	}

	public String getRemoteButton() {
		return mRemoteButton;
	}

	public String getVolume() {
		return mVolume;
	}


	public enum RemoteButton {
		FEEDBACK_FORM("feedback_form"), VOLUME_MUTE_UNMUTE("volume_mute_unmute"),
		VOLUME_UP("volume_up"), VOLUME_DOWN("volume_down"), VOLUME_SET("volume_set"),
		DISABLE_UNABLE_RG("disable_unable_rg"),
		UNKNOWN("");

		private String mButtonType;

		RemoteButton(String v) {
			mButtonType = v;
		}

		public String getButtontType() {
			return mButtonType;
		}

		/**
		 * Compares case-sensitively against each constant's key; a null or unmatched key yields
		 * UNKNOWN, as does an empty string, which is UNKNOWN's own key.
		 */
		public static RemoteButton getButton(String buttonType) {
			for (RemoteButton button : RemoteButton.values()) {
				if (button.getButtontType().equals(buttonType)) {
					return button;
				}
			}
			return UNKNOWN;
		}
	}
}
