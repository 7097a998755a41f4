/*
 * Event with an optional flag: the no-argument constructor leaves cicMediaDownloading false, while
 * the other constructor sets it explicitly.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class FileDownloadedEvent {
    
    private boolean cicMediaDownloading;
    
    public FileDownloadedEvent() {
        
    }
    
    public FileDownloadedEvent(boolean cicMediaDownloading) {

        this.cicMediaDownloading=cicMediaDownloading;
    }
    
    
    public boolean isCicMediaDownloading(){
        return cicMediaDownloading;
    }
        
}
