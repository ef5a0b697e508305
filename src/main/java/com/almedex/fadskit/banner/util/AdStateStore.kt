/*
 * Keeps the current banner, interstitial and rewarded loading states, three enabled flags and a
 * full-ad visibility flag, each an observable delegate that pushes the new value to its own
 * listener list on the assigning thread. The loading states and the visibility flag notify on
 * every assignment, even of an equal value, while the three enabled flags notify only when the
 * value actually changes. Callers register and unregister listeners through add and remove methods
 * that skip duplicates. clearAll empties every list along with the pending-item queue.
 */
package com.almedex.fadskit.banner.util

import com.almedex.fadskit.device.ActivityLifecycleCallbacks as PendingItem
import com.almedex.fadskit.banner.util.BooleanCallback as BannerEnabledListener
import com.almedex.fadskit.banner.util.ReadyCallback as InterstitialEnableListener
import com.almedex.fadskit.banner.util.VisibilityCallback as FullAdVisibilityListener
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.InterstitialState
import com.almedex.fadskit.sdk.models.RewardedState
import kotlin.properties.Delegates
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque

/**
 * Holds observable ad state and notifies the registered listeners
 * when it changes.
 */
class AdStateStore {

    // listeners are stored in thread-safe lists
    private val bannerLoadingListeners = CopyOnWriteArrayList<BannerStateListener>()
    private val bannerEnabledListeners = CopyOnWriteArrayList<BannerEnabledListener>()
    private val interstitialEnableListeners = CopyOnWriteArrayList<InterstitialEnableListener>()
    private val interstitialLoadingListeners = CopyOnWriteArrayList<InterstitialStateListener>()
    private val rewardedEnableListeners = CopyOnWriteArrayList<BooleanListener>()
    private val rewardedLoadingListeners = CopyOnWriteArrayList<RewardedStateListener>()
    /**
     * Pending items live in a deque; enqueuePendingItem keeps each entry unique by equals, and
     * getPendingItems hands out this same deque.
     */
    private val pendingItems = LinkedBlockingDeque<PendingItem>()
    private val fullAdVisibilityListeners = CopyOnWriteArrayList<FullAdVisibilityListener>()

    // Observable properties
    var fullAdVisibilityState: Boolean by Delegates.observable(false) { _, _, newState ->
        synchronized(fullAdVisibilityListeners) {
            // Observable callbacks run after the new value is stored, so a listener reading the
            // property sees newState; forEach walks a snapshot of the copy-on-write list, so
            // listeners added or removed during dispatch take effect on the next change.
            fullAdVisibilityListeners.forEach { it.onChanged(newState) }
        }
    }
    /**
     * The setter is renamed on the JVM because its default name,
     * setBannerLoadingState(BannerState), would clash with the explicit function of that signature
     * below; the same holds for the other two loading states.
     */
    @set:JvmName("assignBannerLoadingState")
    var bannerLoadingState: BannerState by Delegates.observable(BannerState()) { _, _, newState ->
        synchronized(bannerLoadingListeners) {
            // There is no equality check here, so assigning an equal state twice notifies
            // listeners twice.
            bannerLoadingListeners.forEach { it.onStateChanged(newState) }
        }
    }
    var bannerEnabledState: Boolean by Delegates.observable(false) { _, oldVal, newVal ->
        synchronized(bannerEnabledListeners) {
            // Equal values are filtered: setting false over false sends nothing, while false to
            // true calls onChanged(true) once per listener.
            if (oldVal != newVal) {
                bannerEnabledListeners.forEach { listener -> listener.onChanged(newVal) }
            }
        }
    }
    var interstitialEnableState: Boolean by Delegates.observable(false) { _, oldVal, newVal ->
        synchronized(interstitialEnableListeners) {
            if (oldVal != newVal) {
                interstitialEnableListeners.forEach { listener -> listener.onChanged(newVal) }
            }
        }
    }
    @set:JvmName("assignInterstitialLoadingState")
    var interstitialLoadingState: InterstitialState by Delegates.observable(
        InterstitialState()
    ) { _, _, newState ->
        synchronized(interstitialLoadingListeners) {
            interstitialLoadingListeners.forEach { it.onStateChanged(newState) }
        }
    }

    @set:JvmName("assignRewardedLoadingState")
    var rewardedLoadingState: RewardedState by Delegates.observable(RewardedState()) { _, _, newState ->
        synchronized(rewardedLoadingListeners) {
            rewardedLoadingListeners.forEach { it.onStateChanged(newState) }
        }
    }
    var rewardedEnableState: Boolean by Delegates.observable(false) { _, oldVal, newVal ->
        synchronized(rewardedEnableListeners) {
            if (oldVal != newVal) {
                // Rewarded enable listeners are BooleanListener instances, so they receive
                // onValueChanged rather than onChanged.
                rewardedEnableListeners.forEach { it.onValueChanged(newVal) }
            }
        }
    }

    // Setter call forms of the three loading states, for Kotlin and Java callers
    fun setBannerLoadingState(state: BannerState) {
        bannerLoadingState = state
    }

    fun setInterstitialLoadingState(state: InterstitialState) {
        interstitialLoadingState = state
    }

    fun setRewardedLoadingState(state: RewardedState) {
        rewardedLoadingState = state
    }

    /**
     * Both updateState and onStateChanged below are further aliases that go through the property
     * setter, so they notify listeners exactly as a direct assignment does.
     */
    fun updateState(state: InterstitialState) {
        interstitialLoadingState = state
    }

    fun onStateChanged(state: RewardedState) {
        rewardedLoadingState = state
    }

    /**
     * Returns the live deque itself, so changes made by callers are seen by the store and are
     * emptied by clearAll.
     */
    fun getPendingItems(): LinkedBlockingDeque<PendingItem> = pendingItems

    /** Enqueues [item] unless it is null or already pending. */
    fun enqueuePendingItem(item: PendingItem?) {
        runSafely {
            item?.let {
                // The duplicate check is a linear equals scan of the deque; a null item is ignored
                // and the deque is left untouched.
                if (!pendingItems.contains(it)) {
                    pendingItems.add(it)
                }
            }
        }
    }

    // Remove and add listeners
    @Synchronized
    fun addInterstitialEnableListener(listener: InterstitialEnableListener) {
        // Adding the same listener twice leaves one entry, so it is notified once per change.
        if (!interstitialEnableListeners.contains(listener)) {
            interstitialEnableListeners.add(listener)
        }
    }

    @Synchronized
    fun removeRewardedEnableListener(listener: BooleanListener) {
        // Removing a listener that was never added leaves the list unchanged.
        rewardedEnableListeners.remove(listener)
    }

    @Synchronized
    fun removeInterstitialEnableListener(listener: InterstitialEnableListener) {
        interstitialEnableListeners.remove(listener)
    }

    @Synchronized
    fun addRewardedEnableListener(listener: BooleanListener) {
        if (!rewardedEnableListeners.contains(listener)) {
            rewardedEnableListeners.add(listener)
        }
    }

    @Synchronized
    fun addRewardedLoadingListener(listener: RewardedStateListener) {
        if (!rewardedLoadingListeners.contains(listener)) {
            rewardedLoadingListeners.add(listener)
        }
    }

    @Synchronized
    fun addFullAdVisibilityListener(listener: FullAdVisibilityListener) {
        if (!fullAdVisibilityListeners.contains(listener)) {
            fullAdVisibilityListeners.add(listener)
        }
    }

    @Synchronized
    fun addBannerLoadingListener(listener: BannerStateListener) {
        if (!bannerLoadingListeners.contains(listener)) {
            bannerLoadingListeners.add(listener)
        }
    }

    @Synchronized
    fun addBannerEnabledListener(listener: BannerEnabledListener) {
        if (!bannerEnabledListeners.contains(listener)) {
            bannerEnabledListeners.add(listener)
        }
    }

    @Synchronized
    fun addInterstitialLoadingListener(listener: InterstitialStateListener) {
        if (!interstitialLoadingListeners.contains(listener)) {
            interstitialLoadingListeners.add(listener)
        }
    }

    @Synchronized
    fun removeBannerEnabledListener(listener: BannerEnabledListener) {
        bannerEnabledListeners.remove(listener)
    }

    @Synchronized
    fun removeBannerLoadingListener(listener: BannerStateListener) {
        bannerLoadingListeners.remove(listener)
    }

    @Synchronized
    fun removeInterstitialLoadingListener(listener: InterstitialStateListener) {
        interstitialLoadingListeners.remove(listener)
    }

    @Synchronized
    fun removeRewardedLoadingListener(listener: RewardedStateListener) {
        rewardedLoadingListeners.remove(listener)
    }

    /**
     * Listeners are dropped without being notified and no state value is reset, so every property
     * keeps its last value after this call.
     */
    @Synchronized
    fun clearAll() {
        pendingItems.clear()
        bannerLoadingListeners.clear()
        bannerEnabledListeners.clear()
        interstitialEnableListeners.clear()
        interstitialLoadingListeners.clear()
        rewardedEnableListeners.clear()
        rewardedLoadingListeners.clear()
        fullAdVisibilityListeners.clear()
    }
}

