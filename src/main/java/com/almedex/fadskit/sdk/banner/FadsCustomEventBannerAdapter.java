/*
 * Wraps one network banner, created by class name through the factory, and turns its callbacks
 * into BannerState updates pushed to the AdStateStore. The caller sets the store with
 * setServiceLocator, then calls loadAd or loadBidding. The banner calls back into this adapter as
 * its listener. Each callback needs the store to be set; without it, the callback only logs.
 * Atomic flags let each load and bidding outcome be reported only once per request, and loadAd
 * clears them so the adapter can be reused.
 */
package com.almedex.fadskit.sdk.banner;

import android.view.View;

import com.almedex.fadskit.banner.util.AdStateStore;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.factories.FadsCustomEventBannerFactory;
import com.almedex.fadskit.sdk.factories.FadsInternalCustomEventBannerListener;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BannerState;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.models.LoadingState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FadsCustomEventBannerAdapter implements FadsInternalCustomEventBannerListener {
    private final String className;
    /**
     * Stays null when the factory throws, so every accessor below checks it before delegating.
     */
    private FadsCustomEventBanner customEventBanner;
    private Map<String, Object> localExtras = new HashMap<>();
    private Map<String, String> serverExtras = new HashMap<>();
    /**
     * Volatile because the store may be set on one thread while network callbacks read it on
     * another.
     */
    private volatile AdStateStore serviceLocator = null;
    /**
     * Together with isBannerFailed, makes sure one load reports a single LOADED or FAILED state,
     * even if the network calls back more than once.
     */
    private final AtomicBoolean isBannerLoaded = new AtomicBoolean(false);
    private final AtomicBoolean isBannerFailed = new AtomicBoolean(false);

    private final AtomicBoolean isBannerBiddingLoaded = new AtomicBoolean(false);
    private final AtomicBoolean isBannerBiddingError = new AtomicBoolean(false);

    /**
     * The extras maps are stored as given and passed unchanged to every load and bidding call.
     */
    public FadsCustomEventBannerAdapter(String className,
                                        Map<String, Object> localExtras,
                                        Map<String, String> serverExtras) {
        this.className = className;
        this.serverExtras = serverExtras;
        this.localExtras = localExtras;
        // Catching Throwable keeps a bad class name or a linkage error from breaking construction;
        // the adapter is still built, with no banner behind it.
        try {
            this.customEventBanner = FadsCustomEventBannerFactory.create(className);
            FadsLogger.INSTANCE.log(LogMessages.BANNER_TRY_TO_CREATE_ADAPTER.getText(), className);
        } catch (Throwable e) {
            this.customEventBanner = null;
            FadsLogger.INSTANCE.log(LogMessages.CUSTOM_EVENT_CLASS_NAME_ERROR.getText(),
                    className, localExtras, serverExtras, e.getLocalizedMessage());
        }
    }

    @Override
    public void setServiceLocator(final AdStateStore serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    private View bannerView() {
        if (customEventBanner == null) {
            return null;
        }
        return customEventBanner.bannerView();
    }

    private String getCreativeId() {
        if (customEventBanner == null) {
            return null;
        }
        return customEventBanner.getCreativeId();
    }

    /**
     * Returns -1 when no banner exists, so state updates still carry a liid.
     */
    private int getLiid() {
        if (customEventBanner == null) {
            return -1;
        }
        return customEventBanner.getLiid();
    }

    private String revenue() {
        if (customEventBanner == null) {
            return null;
        }
        return customEventBanner.revenue();
    }

    public FadsCustomEventBanner customEventBanner() {
        return customEventBanner;
    }

    public BiddingDataModel getBiddingModel() {
        return customEventBanner != null ? customEventBanner.biddingDataModel() : null;
    }


    /**
     * The flags are cleared first so that callbacks from this new request are not blocked by a
     * previous load's outcome.
     */
    public void loadAd() {
        try {
            isBannerLoaded.set(false);
            isBannerFailed.set(false);
            isBannerBiddingLoaded.set(false);
            isBannerBiddingError.set(false);
            // When the factory failed, this call throws a NullPointerException, which the catch
            // below turns into a BANNER_REQUEST_ERROR failure.
            customEventBanner.loadBanner(this, localExtras, serverExtras);
            FadsLogger.INSTANCE.log(LogMessages.BANNER_REQUEST_TO_LOAD.getText(),
                    className, localExtras, serverExtras);
        } catch (Exception e) {
            FadsLogger.INSTANCE.log(LogMessages.BANNER_REQUEST_ERROR.getText(), className,
                    localExtras, serverExtras, "loadAd");
            onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }
    }

    public void loadBidding() {
        try {
            // Bidding is only requested once a store exists to receive its result.
            if (serviceLocator != null) {
                customEventBanner.loadBidding(this, localExtras, serverExtras);
            }
            FadsLogger.INSTANCE.log(LogMessages.TRY_BANNER_LOAD_BIDDING_OK.getText(),
                    className, localExtras, serverExtras);
        } catch (Exception e) {
            FadsLogger.INSTANCE.log(LogMessages.BANNER_TRY_TO_LOAD_BIDDING_ERROR.getText(),
                    className, localExtras, serverExtras, e.getLocalizedMessage());
        }
    }

    /**
     * Prefers the banner's own loss hook; the model's bid notification is only used when no banner
     * was created.
     */
    public void notifyBidderLoss(BiddingDataModel biddingDataModel) {
        try {
            if (customEventBanner != null) {
                customEventBanner.notifyBidderLoss();
            } else if (biddingDataModel != null
                    && biddingDataModel.getBidWithNotification() != null) {
                biddingDataModel.getBidWithNotification().notifyLoss();
            }
        } catch (Exception e) {
            FadsLogger.INSTANCE.log(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.getText(),
                    className, e.getLocalizedMessage());
        }
    }

    /**
     * Only forwarded when a banner exists; nothing happens when the factory failed.
     */
    public void notifyBidderWin(BiddingDataModel biddingDataModel) {
        if (customEventBanner != null) {
            customEventBanner.notifyBidderWin(biddingDataModel);
        }
    }

    @Override
    public void onBannerLoaded() {
        if (serviceLocator != null) {
            // Only the first success per load is handled; repeated calls are ignored until loadAd
            // clears the flag.
            if (!isBannerLoaded.get()) {
                isBannerLoaded.set(true);
                final View bannerView = bannerView();
                // The numeric liid goes into the creativeId slot of BannerState, while the string
                // creative id is passed separately.
                final int creativeId = getLiid();
                final String creativeIdString = getCreativeId();
                final String revenue = revenue();
                FadsLogger.INSTANCE.log(LogMessages.BANNER_REQUEST_SUCCESS.getText(),
                        className, revenue, creativeIdString, localExtras, serverExtras);
                // The flag must be cleared before calling onBannerFailed, because that method
                // ignores failures once a load is marked done; otherwise an empty view would
                // report nothing.
                if (bannerView == null) {
                    isBannerLoaded.set(false);
                    onBannerFailed(LogMessages.BANNER_IS_EMPTY);
                } else {
                    serviceLocator.setBannerLoadingState(new BannerState(
                            bannerView,
                            null,
                            LoadingState.LOADED,
                            null,
                            className,
                            creativeId,
                            creativeIdString,
                            null,
                            revenue));
                }
            }
        } else {
            FadsLogger.INSTANCE.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(),
                    className, localExtras, serverExtras);
        }
    }

    @Override
    public void onBannerFailed(LogMessages errorCode) {
        if (serviceLocator != null) {
            // A failure after a successful load is dropped, so a late error cannot overwrite a
            // LOADED state. For example, loaded followed by failed reports only LOADED.
            if (!isBannerFailed.get() && !isBannerLoaded.get()) {
                isBannerFailed.set(true);
                serviceLocator.setBannerLoadingState(new BannerState(
                        null,
                        errorCode,
                        LoadingState.FAILED,
                        null,
                        className,
                        getLiid(),
                        null,
                        null,
                        null));
                FadsLogger.INSTANCE.log(LogMessages.BANNER_REQUEST_ERROR.getText(), className,
                        localExtras, serverExtras, errorCode.getText());
            }
        } else {
            FadsLogger.INSTANCE.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(),
                    className, localExtras, serverExtras);
        }
    }

    /**
     * Clicks are not de-duplicated; each click pushes a new CLICKED state.
     */
    @Override
    public void onBannerClicked() {
        if (serviceLocator != null) {
            serviceLocator.setBannerLoadingState(new BannerState(
                    null,
                    null,
                    LoadingState.CLICKED,
                    null,
                    className,
                    getLiid(),
                    null,
                    null,
                    null));
            FadsLogger.INSTANCE.log(LogMessages.BANNER_CLICKED.getText(),
                    className, localExtras, serverExtras);
        } else {
            FadsLogger.INSTANCE.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(),
                    className, localExtras, serverExtras);
        }
    }

    @Override
    public void onBannerCollapsed() {

    }

    @Override
    public void onBannerExpanded() {
        if (serviceLocator != null) {
            serviceLocator.setBannerLoadingState(new BannerState(
                    null,
                    null,
                    LoadingState.EXPANDED,
                    null,
                    className,
                    getLiid(),
                    null,
                    null,
                    null));
            FadsLogger.INSTANCE.log(LogMessages.BANNER_EXPANDED.getText(),
                    localExtras, serverExtras);
        } else {
            FadsLogger.INSTANCE.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(),
                    className, localExtras, serverExtras);
        }
    }

    /**
     * Reported once per bidding request; loadAd resets the flag.
     */
    @Override
    public void onBiddingLoaded(BiddingDataModel biddingModel) {
        if (serviceLocator != null) {
            if (!isBannerBiddingLoaded.get()) {
                isBannerBiddingLoaded.set(true);
                // The liid comes from the bid's values when they contain the liid_network key; for
                // example, a null model or a map without that key gives 0.
                final int creativeId =
                        (biddingModel != null && biddingModel.getBiddingValues() != null
                                && biddingModel.getBiddingValues().containsKey("liid_network"))
                                ? NetworkIdReader.parseLiidNetworkId(biddingModel.getBiddingValues())
                                : 0;

                serviceLocator.setBannerLoadingState(new BannerState(
                        null,
                        null,
                        LoadingState.BIDDING,
                        biddingModel,
                        className,
                        creativeId,
                        null,
                        null,
                        null));
                FadsLogger.INSTANCE.log(LogMessages.TRY_BANNER_LOAD_BIDDING_OK.getText(),
                        className, localExtras, serverExtras);
            }
        } else {
            FadsLogger.INSTANCE.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(),
                    className, localExtras, serverExtras);
        }
    }

    /**
     * Pushes a BIDDING state with no model, so a null model in a BIDDING state marks a bidding
     * error rather than a result.
     */
    @Override
    public void onBiddingError(LogMessages error, String networkName) {
        if (serviceLocator != null) {
            if (!isBannerBiddingError.get()) {
                isBannerBiddingError.set(true);
                serviceLocator.setBannerLoadingState(new BannerState(
                        null,
                        null,
                        LoadingState.BIDDING,
                        null,
                        className,
                        getLiid(),
                        null,
                        null,
                        null));
                FadsLogger.INSTANCE.log(LogMessages.BANNER_LOAD_BIDDING_ERROR.getText(),
                        className, networkName, serverExtras, error);
            }
        } else {
            FadsLogger.INSTANCE.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(),
                    className, networkName, serverExtras);
        }
    }

    /**
     * Failures from the network hook are caught and logged, so invalidation never throws to the
     * caller.
     */
    public void onInvalidateBidding() {
        try {
            if (customEventBanner != null) {
                customEventBanner.onInvalidateBidding();
                FadsLogger.INSTANCE.log(LogMessages.ON_INVALIDATE_BIDDING_OK.getText(),
                        className, serverExtras);
            }
        } catch (Exception e) {
            FadsLogger.INSTANCE.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.getText(),
                    className, serverExtras);
        }
    }

    /**
     * Does nothing when no banner was created; exceptions from the banner's cleanup are caught and
     * logged.
     */
    public void onInvalidate() {
        try {
            if (customEventBanner != null) {
                customEventBanner.onInvalidate();
                FadsLogger.INSTANCE.log(LogMessages.ON_INVALIDATE_OK.getText(),
                        className, customEventBanner);
            }
        } catch (Exception e) {
            FadsLogger.INSTANCE.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.getText(),
                    className, serverExtras);
        }
    }
}
