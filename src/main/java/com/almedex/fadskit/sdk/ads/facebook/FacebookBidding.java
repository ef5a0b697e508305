/*
 * Requests bids from the Facebook Bidding Kit for banner, interstitial and rewarded-video formats
 * and turns each winning response into a BiddingDataModel for a listener supplied by the caller.
 * initialize sets up BiddingKit once, and refreshBidderToken fetches a bidder token on a
 * background executor into the shared tokenReference. Every create method reads that token when it
 * builds its bidder, so a token is only sent if the refresh has finished first. Three volatile
 * static listener fields act as per-format gates: each create call sets one, and its callbacks
 * deliver only while that field is non-null. Failures are logged and reported through
 * onBiddingError instead of being thrown.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.banner.util.Task;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.ads.CheckThatClassExists;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FacebookBidding {
    /**
     * Shared bidder token, null until updateToken stores a non-null value; within this class it is
     * never reset to null. Each create method reads it once, when it builds its bidder, so a
     * request made before the first fetch completes is built with null.
     */
    public static AtomicReference<String> tokenReference = new AtomicReference<>(null);
    /**
     * One listener per format. Each create call replaces the previous one. A response goes to the
     * listener of the request that asked for it, and only while this field is set, so clearing it
     * drops late results.
     */
    private static volatile FadsCustomEventBanner.BannerListener2 customEventBannerListener = null;
    /**
     * Interstitial counterpart of the banner gate above; set by createFbBidderInter and checked by
     * its callbacks.
     */
    private static volatile FadsCustomEventInterstitial.FadsCustomEventInterstitialListener customEventInterstitialListener = null;
    /**
     * Rewarded-video counterpart of the banner gate; set by createFbBidderReward and checked by
     * its callbacks.
     */
    private static volatile FadsRewardedVideoListener rewardedVideoListener = null;

    /**
     * Every member is static, so instances are never needed.
     */
    private FacebookBidding() {
    }

    /**
     * Requests a banner bid and sends the result to the given listener while the static banner
     * listener is set. Nothing is thrown to the caller.
     */
    public static void createFbBidderBanner(
            final FadsCustomEventBanner.BannerListener2 customEventBannerListener,
            final FacebookAdBidFormat bidFormat,
            final String appId,
            final String placementId,
            final int liidNetwork,
            final boolean testMode) {
        try {
            // The gate is set before the builder runs, so it holds this listener even if building
            // then throws. Passing null here closes the gate, and the request still runs but its
            // results are dropped.
            FacebookBidding.setCustomEventBannerListener(customEventBannerListener);
            // The token is read at this point, not when the response arrives, so a token stored
            // later does not reach this bidder.
            final BidderWithNotifier bidderWithNotifier = new FacebookBidder.Builder(
                    appId,
                    placementId,
                    bidFormat,
                    tokenReference.get()          // bidder token obtained from BidderTokenProvider
            ).setTestMode(testMode)
                    .buildWithNotifier();
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_TRY_TO_LOAD_BID.getText(),
                    bidderWithNotifier.toString());
            // The callbacks check the static listener before calling the captured parameter, so
            // clearing it through the setter drops late results silently.
            bidderWithNotifier.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
                @Override
                public void handleBidResponse(BidWithNotification bidWithNotification) {
                    try {
                        if (FacebookBidding.customEventBannerListener != null) {
                            final HashMap<String, String> bidData = new HashMap<>();
                            bidData.put("appId", appId);
                            bidData.put("placementId", bidWithNotification.getPlacementId());
                            // The price is divided by 100.0 and stored as a double string, so a
                            // getPrice() of 250 becomes "2.5" and 7 becomes "0.07".
                            bidData.put("bid_price", String.valueOf(bidWithNotification.getPrice() / 100.0));
                            bidData.put("bid_name", bidWithNotification.getBidderName());
                            bidData.put("bid_currency", bidWithNotification.getCurrency());
                            bidData.put("bid_data_model", bidWithNotification.getPayload());
                            // liidNetwork is captured from the call and echoed back unchanged, so
                            // the listener can tell which network configuration the bid belongs
                            // to.
                            bidData.put("liid_network", String.valueOf(liidNetwork));
                            // Each response gets its own new AtomicBoolean, so no flag is shared
                            // between bids.
                            BiddingDataModel biddingDataModel = new BiddingDataModel(bidData, bidWithNotification, null, new AtomicBoolean());
                            customEventBannerListener.onBiddingLoaded(biddingDataModel);
                        }
                    } catch (Throwable t) {
                        FadsLogger.Companion.log(
                                LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR.getText(),
                                t.getLocalizedMessage());
                    }
                    // The OK line is logged after the try, so it appears even when the gate was
                    // null and nothing was delivered, or when onBiddingLoaded threw.
                    FadsLogger.Companion.log(
                            LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_OK.getText(),
                            bidWithNotification);
                }

                // The failure path checks the same static gate, so a cleared gate also drops error
                // reports for requests still in flight.
                @Override
                public void handleBidResponseFailure(String s) {
                    if (FacebookBidding.customEventBannerListener != null) {
                        customEventBannerListener.onBiddingError(
                                LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR,
                                s);
                    }
                    FadsLogger.Companion.log(
                            LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR.getText(),
                            s);
                }
            });
        } catch (Throwable t) {
            // Failures while building or starting the bidder are logged and reported to the
            // listener through onBiddingError.
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR.getText(),
                    t.getLocalizedMessage());
            // In this catch block the name refers to the method parameter, which hides the static
            // field. The error therefore goes to the listener passed in even if the gate was
            // cleared meanwhile, and the check only guards against a null argument.
            if (customEventBannerListener != null) {
                customEventBannerListener.onBiddingError(
                        LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR,
                        t.getLocalizedMessage());
            }
        }
    }

    /**
     * Same flow as createFbBidderBanner, using the interstitial gate and listener type. The
     * response map has the same seven keys, the price is scaled the same way, and setup failures
     * go to the parameter's onBiddingError.
     */
    public static void createFbBidderInter(
            final FadsCustomEventInterstitial.FadsCustomEventInterstitialListener customEventInterstitialListener,
            final FacebookAdBidFormat bidFormat,
            final String appId,
            final String placementId,
            final int liidNetwork,
            final boolean testMode) {

        try {
            // Setting the gate replaces any interstitial listener from an earlier call, so that
            // earlier request's results now pass the check and still go to their own captured
            // listener.
            FacebookBidding.setCustomEventInterstitialListener(customEventInterstitialListener);
            final BidderWithNotifier bidderWithNotifier = new FacebookBidder.Builder(
                    appId,
                    placementId,
                    bidFormat,
                    tokenReference.get()          // bidder token obtained from BidderTokenProvider
            ).setTestMode(testMode)
                    .buildWithNotifier();
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_TRY_TO_LOAD_BID.getText(),
                    bidderWithNotifier.toString());
            bidderWithNotifier.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
                @Override
                public void handleBidResponse(BidWithNotification bidWithNotification) {
                    try {
                        if (FacebookBidding.customEventInterstitialListener != null) {
                            final HashMap<String, String> bidData = new HashMap<>();
                            bidData.put("appId", appId);
                            bidData.put("placementId", bidWithNotification.getPlacementId());
                            // Same scaling as the banner path: a price of 1234 is stored as
                            // "12.34".
                            bidData.put("bid_price", String.valueOf(bidWithNotification.getPrice() / 100.0));
                            bidData.put("bid_name", bidWithNotification.getBidderName());
                            bidData.put("bid_currency", bidWithNotification.getCurrency());
                            bidData.put("bid_data_model", bidWithNotification.getPayload());
                            bidData.put("liid_network", String.valueOf(liidNetwork));
                            BiddingDataModel biddingDataModel = new BiddingDataModel(bidData, bidWithNotification, null, new AtomicBoolean());
                            customEventInterstitialListener.onBiddingLoaded(biddingDataModel);
                        }
                    } catch (Throwable t) {
                        FadsLogger.Companion.log(
                                LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR.getText(),
                                t.getLocalizedMessage());
                    }
                    // Logged whether or not the interstitial listener received the bid.
                    FadsLogger.Companion.log(
                            LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_OK.getText(),
                            bidWithNotification);
                }

                @Override
                public void handleBidResponseFailure(String s) {
                    if (FacebookBidding.customEventInterstitialListener != null) {
                        customEventInterstitialListener.onBiddingError(
                                LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR,
                                s);
                    }
                    FadsLogger.Companion.log(
                            LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR.getText(),
                            s);
                }
            });
        } catch (Throwable t) {
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR.getText(),
                    t.getLocalizedMessage());
            // As in the banner method, this refers to the parameter, not the static gate.
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onBiddingError(
                        LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR,
                        t.getLocalizedMessage());
            }
        }
    }

    /**
     * Rewarded-video version of the same flow. The only differences are the gate field and the
     * listener type that receive onBiddingLoaded and onBiddingError.
     */
    public static void createFbBidderReward(
            final FadsRewardedVideoListener rewardedVideoListener,
            final FacebookAdBidFormat bidFormat,
            final String appId,
            final String placementId,
            final int liidNetwork,
            final boolean testMode) {
        try {
            // Replaces the rewarded gate. A later call with a different listener keeps the gate
            // open for earlier in-flight requests too, since only its null state is checked.
            FacebookBidding.setRewardedVideoListener(rewardedVideoListener);
            final BidderWithNotifier bidderWithNotifier = new FacebookBidder.Builder(
                    appId,
                    placementId,
                    bidFormat,
                    tokenReference.get()        // bidder token obtained from BidderTokenProvider
            ).setTestMode(testMode)
                    .buildWithNotifier();
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_TRY_TO_LOAD_BID.getText(),
                    bidderWithNotifier.toString());
            bidderWithNotifier.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
                @Override
                public void handleBidResponse(BidWithNotification bidWithNotification) {
                    try {
                        if (FacebookBidding.rewardedVideoListener != null) {
                            final HashMap<String, String> bidData = new HashMap<>();
                            bidData.put("appId", appId);
                            bidData.put("placementId", bidWithNotification.getPlacementId());
                            // A price of 0 is stored as "0.0", not as an empty value.
                            bidData.put("bid_price", String.valueOf(bidWithNotification.getPrice() / 100.0));
                            bidData.put("bid_name", bidWithNotification.getBidderName());
                            bidData.put("bid_currency", bidWithNotification.getCurrency());
                            bidData.put("bid_data_model", bidWithNotification.getPayload());
                            bidData.put("liid_network", String.valueOf(liidNetwork));
                            BiddingDataModel biddingDataModel = new BiddingDataModel(bidData, bidWithNotification, null, new AtomicBoolean());
                            rewardedVideoListener.onBiddingLoaded(biddingDataModel);
                        }
                    } catch (Throwable t) {
                        FadsLogger.Companion.log(
                                LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR.getText(),
                                t.getLocalizedMessage());
                    }
                    // Logged even when the rewarded gate was null.
                    FadsLogger.Companion.log(
                            LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_OK.getText(),
                            bidWithNotification);
                }

                @Override
                public void handleBidResponseFailure(String s) {
                    if (FacebookBidding.rewardedVideoListener != null) {
                        rewardedVideoListener.onBiddingError(
                                LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR,
                                s);
                    }
                    FadsLogger.Companion.log(
                            LogMessages.BIDDING_FACEBOOK_RESPONSE_BIDDER_ERROR.getText(),
                            s);
                }
            });
        } catch (Throwable t) {
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR.getText(),
                    t.getLocalizedMessage());
            // Parameter, not static field, as in the other two create methods.
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onBiddingError(
                        LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR,
                        t.getLocalizedMessage());
            }
        }
    }

    /**
     * BiddingKit.init runs only while getAppContext() returns null, so repeated calls after a
     * successful init do nothing. An Exception from either call is logged with false and not
     * rethrown, so callers cannot tell that init failed.
     */
    public static void initialize(final Context context) {
        try {
            if (BiddingKit.getAppContext() == null) {
                BiddingKit.init(context);
            }
        } catch (Exception e) {
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_FACEBOOK_INITIALIZE.getText(),
                    false);
        }
    }

    /**
     * Referring to BiddingKit.class needs the class at runtime, so when the library is absent a
     * NoClassDefFoundError can be raised here or inside the check. That case logs true, any
     * Exception logs false, and both return false. Errors of other types are not caught.
     */
    public static boolean isBiddingSupported() {
        try {
            CheckThatClassExists.checkThatClassExists(BiddingKit.class.getCanonicalName());
            return true;
        } catch (NoClassDefFoundError e) {
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_FACEBOOK_IS_SUPPORTED.getText(),
                    true);
        } catch (Exception e) {
            FadsLogger.Companion.log(
                    LogMessages.BIDDING_FACEBOOK_IS_SUPPORTED.getText(),
                    false);
        }
        return false;
    }

    /**
     * With no cached token (null or empty), the task is handed to updateToken and runs only after
     * the fetch. With a cached token, the task runs at once on the calling thread with the old
     * token, while a fresh fetch is started in the background for later requests.
     */
    static void refreshBidderToken(final Context context, final Task task) {
        if (TextUtils.isEmpty(tokenReference.get())) {
            // If no FadsKitComponent is available, updateToken does nothing, so on this branch the
            // task is never run.
            updateToken(context, task);
        } else {
            updateToken(context, null);
            // The task runs before the background fetch can finish, so bids it starts use the
            // previously cached token.
            if (task != null) task.run();
        }
    }

    /**
     * Passing null closes the banner gate, which silently drops results of banner requests still
     * in flight.
     */
    public static void setCustomEventBannerListener(FadsCustomEventBanner.BannerListener2 customEventBannerListener) {
        FacebookBidding.customEventBannerListener = customEventBannerListener;
    }

    public static void setCustomEventInterstitialListener(FadsCustomEventInterstitial.FadsCustomEventInterstitialListener customEventInterstitialListener) {
        FacebookBidding.customEventInterstitialListener = customEventInterstitialListener;
    }

    public static void setRewardedVideoListener(FadsRewardedVideoListener rewardedVideoListener) {
        FacebookBidding.rewardedVideoListener = rewardedVideoListener;
    }

    /**
     * The token is fetched on the component's task executor rather than on the caller's thread.
     * When the component is missing, neither the fetch nor the task happens.
     */
    private static void updateToken(final Context context, final Task function) {
        final FadsKitComponent component = FadsKitComponent.Companion.getActivity();
        if (component != null) {
            component.getTaskExecutor().execute(new Function0() {
                public Unit invoke() {
                    try {
                        // Called inside try, so any Throwable from the provider lands in the catch
                        // below rather than on the executor.
                        String token = BidderTokenProvider.getBidderToken(context);
                        // A null result is not stored, so a token that was there before is kept.
                        if (token != null) {
                            tokenReference.set(token);
                        }
                        // The task runs even when the token is null, so a caller waiting on it
                        // proceeds.
                        if (function != null) {
                            function.run();
                        }
                    } catch (Throwable throwable) {
                        if (function != null) {
                            // The task runs before the failure is logged, so a caller waiting on
                            // it is released even when the fetch throws.
                            function.run();
                        }
                        FadsLogger.Companion.log(
                                "refreshBidderToken cancel error FB %s",
                                throwable.getLocalizedMessage());
                    }
                    // Function0 is a Kotlin interface, and returning Unit.INSTANCE satisfies its
                    // Unit return type from Java.
                    return Unit.INSTANCE;
                }
            });
        }
    }
}
