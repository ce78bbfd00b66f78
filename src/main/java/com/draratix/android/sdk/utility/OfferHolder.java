/*
 * Declares the contract of an offer store: offers are requested through overloads that optionally
 * add distributor and property ids, a listener or default rewards, and the HTTP outcome arrives
 * through onSuccess or onFailure. Callers then read the current offers and rewards, register or
 * unregister listeners, and add key-value pairs to the required information.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.squareup.okhttp.hyprmx.Response;

import java.util.List;

public interface OfferHolder {

    /**
     * Deprecated listener that adds an HTTP status callback to the base offers listener;
     * DraraTixAdapter implements it to learn about request errors.
     */
    @Deprecated
    interface OnOffersAvailableResponseReceivedListener
            extends OnOffersAvailableBaseListener {

        void onError(int httpStatusCode);
    }

    void onSuccess(
            OffersAvailableResponse offersAvailableResponse,
            Response httpResponse);

    void onFailure(int httpStatusCode, Exception exception);

    void requestOffers(String currentUser);
    void requestOffers(OnOffersAvailableBaseImpl listener, String currentUser);
    void requestOffers(OnOffersAvailableBaseImpl listener, List<DraraTixReward> defaultRewards, String currentUser);
    void requestOffers(String distributorId, String propertyId, String currentUser);
    void requestOffers(String distributorId, String propertyId, String currentUser, OnOffersAvailableBaseImpl listener, List<DraraTixReward> defaultRewards);

    void reset();

    void offerHasBeenShown();

    List<DraraTixReward> getCurrentRewards();

    String getOfferImpressionString(Offer offer);
    
    OffersAvailableResponse getCurrentOffers();

    void registerForOffers(OnOffersAvailableBaseImpl listener);

    void unregisterForOffers(OnOffersAvailableBaseImpl listener);

    void addToRequiredInformation(String key, String value);
}
