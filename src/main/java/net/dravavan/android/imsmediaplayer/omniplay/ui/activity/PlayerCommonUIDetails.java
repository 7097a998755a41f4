/*
 * Fills the shared header views of a player screen with the player name, location, device model
 * and version, service hours, channel and customer, and keeps a clock text ticking every second. A
 * single lazily created instance serves every screen. displayCommonUIDetails binds it to a new
 * view, stops any previous clock, registers on the app's Otto bus so that config updates refresh
 * the channel, and starts the clock. removeRunnable undoes both the clock and the bus
 * registration.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;

public class PlayerCommonUIDetails {

    /**
     * A Handler built without a Looper binds to the Looper of the thread that first calls
     * getInstance, and all clock ticks run there.
     */
    private Handler mHandler = new Handler();
    private static PlayerCommonUIDetails sInstance;
    private Context context;
    private TextView dateTimeTextView;
    private TextView channelNameTextView;

    public static PlayerCommonUIDetails getInstance() {

        if (sInstance == null)
            sInstance = new PlayerCommonUIDetails();

        return sInstance;
    }

    /**
     * Walks the view tree depth first. Any TextView, including subclasses such as Button, gets the
     * font. Only other ViewGroups are descended into.
     */
    public static void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(font);
            } else if (v instanceof ViewGroup)
                setFont((ViewGroup) v, font);
        }
    }


    /**
     * Pair each call with removeRunnable, which stops the clock and unregisters from the bus. The
     * screen that replaces another is created before the old one is destroyed, so it takes over.
     */
    public void displayCommonUIDetails(View view, Context applicationContext) {

        // Clears any clock post and registration left by the previous screen, so only one clock
        // loop runs and this object is on the bus once.
        removeRunnable();
        PlayerApp.getInstance().getBus().register(this);

        // Kept for the clock runnable, which needs getString after this method has returned.
        this.context = applicationContext;

        ((TextView) view.findViewById(R.id.playerName))
                .setText("Acme OMNIplay");

        TextView addModVer = (TextView) view.findViewById(R.id.addModVer);
        dateTimeTextView = (TextView) view.findViewById(R.id.datetime);
        TextView todayTextView = (TextView) view.findViewById(R.id.todaySHR);
        channelNameTextView = (TextView) view.findViewById(R.id.channel);
        TextView customerName = (TextView) view.findViewById(R.id.cus);

        // The font is loaded from assets on every call and cached on the app, then applied from
        // that cached copy.
        Typeface fontTypeface_light = Typeface.createFromAsset(applicationContext.getAssets(), "fonts/OpenSans-Light.ttf");
        PlayerApp.getInstance().setFontLight(fontTypeface_light);

        setFont((ViewGroup) view, PlayerApp.getInstance().getFontLight());

        DbMachineLocation machineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();

        String location = "";
        String customer = "";

        // If the description is null, location stays empty even when an address exists. Otherwise
        // it reads, for example, "Lobby, " followed by the address.
        if (machineLocation != null) {
            if (machineLocation.getLocationDescription() != null) {
                location = machineLocation.getLocationDescription();
                location += ", ";
                String address = UIUtils.getLocationAddress(MachineDbLocationBackFile.getInstance().getDbMachineLocation());
                location += address;
            }
            if (machineLocation.getCustomerName() != null)
                customer = machineLocation.getCustomerName();
            ((TextView) view.findViewById(R.id.ipAdd)).setText(machineLocation.getLocationName());
        }


        // A null model gives an empty line. Otherwise it is the model, " - ", the app label and
        // the fixed version suffix.
        String addMod = Build.MODEL == null ? "" : Build.MODEL + " - " + context.getString(R.string.text_omniplay) + " v22.8.10";


        String channel = "";
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (config != null && config.getChannelName() != null) {
            channel = config.getChannelName();
        }

        // Location comes first and the model line second, so with no location the text starts with
        // a newline.
        String msg = location + "\n" + addMod;
        addModVer.setText(msg);

        LocationServiceHours locationServiceHours = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
        // The layout may not contain a today view, and then the service hours are skipped.
        if (locationServiceHours != null && todayTextView != null) {
            String duration = Utils.getTodaySHR(locationServiceHours);
            todayTextView.setText("Service Hour: " + duration);
        }
        // The first value is shown at once without the label_time wrapping. The runnable adds that
        // wrapping one second later.
        dateTimeTextView.setText(UIUtils.getDateByFormat(System.currentTimeMillis(), "HH.mm.ss dd.MM.yy"));
        channelNameTextView.setText(channel);
        customerName.setText(customer);

        mHandler.postDelayed(mTimeUpdateRunnnable, TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Ignores the event's contents and re-reads the cached config, so the channel shown always
     * matches the cache, or is empty if it has none.
     */
    @Subscribe
    public void onConfigUpdated(final PlayerConfigCachedEvent event) {
        String channel = "";
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (config != null && config.getChannelName() != null) {
            channel = config.getChannelName();
        }
        if (channelNameTextView != null)
            channelNameTextView.setText(channel);
    }

    /**
     * Reposts itself every second until removeCallbacks. It writes to whichever view and context
     * the latest display call bound.
     */
    private final Runnable mTimeUpdateRunnnable = new Runnable() {
        @Override
        public void run() {

            dateTimeTextView.setText(context.getString(R.string.label_time, UIUtils.getDateByFormat(DateTime.now().getMillis(), "HH.mm.ss dd.MM.yy")));
            mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
        }
    };

    /**
     * Otto throws when unregistering an object that is not registered, for example on a second
     * call. That error is only logged.
     */
    public void removeRunnable() {

        removeDatetimeTimer();

        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception exe) {
            L.v("Error in unregistering bus: " + exe.getMessage());
        }

    }

    /**
     * Stops only the clock and leaves the bus registration in place.
     */
    public void removeDatetimeTimer() {

        if (mHandler != null && mTimeUpdateRunnnable != null) {
            mHandler.removeCallbacks(mTimeUpdateRunnnable);
        }
    }
}
