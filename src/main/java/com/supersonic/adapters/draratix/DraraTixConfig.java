/*
 * Holds the DraraTix provider settings as a lazily created singleton that is created under
 * synchronization and sits on the inherited provider settings. Its getters and setters read and
 * write propertyId and distributorId in the rewarded video settings, and the caps delegate to
 * inherited values. The validation hooks declare three mandatory and two optional keys and check
 * only the two ids for non-empty values.
 */
package com.supersonic.adapters.draratix;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

// provider dynamic configurations
public class DraraTixConfig extends AbstractAdapterConfig {

    public static DraraTixConfig mInstance;

	public final String PROVIDER_NAME = "DraraTix";

    // Network keys
    private final String KEY_PROPERTY_ID = "propertyId";
    private final String KEY_DISTRIBUTOR_ID = "distributorId";

    public static synchronized DraraTixConfig getConfigObj() {
    	if (mInstance == null) {
    		mInstance = new DraraTixConfig();
    	}
    		
        return mInstance;
    }

    private DraraTixConfig() {
    }

    public String getPropertyId() {
        // optString yields a default instead of throwing when the key is absent.
        return mProviderSettings.getRewardedVideoSettings().optString(KEY_PROPERTY_ID);
    }

    public String getDistributorId() {
        return mProviderSettings.getRewardedVideoSettings().optString(KEY_DISTRIBUTOR_ID);
    }

    /**
     * Package-private accessors that let DraraTixAdapter read the inherited caps.
     */
    int getMaxVideos() {
        return getMaxVideosToPresent();
    }

    int getMaxAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    public void setPropertyId(String propertyId) {
        mProviderSettings.setRewardedVideoSettings(KEY_PROPERTY_ID, propertyId);
    }

    public void setDistributorId(String distributorId) {
        mProviderSettings.setRewardedVideoSettings(KEY_DISTRIBUTOR_ID, distributorId);
    }

	@Override
	protected String getProviderName() {
		return PROVIDER_NAME;
	}

	@Override
	protected ArrayList<String> initializeMandatoryFields() {
		// requestUrl must be present, but unlike the two ids it gets no value check in
		// validateMandatoryField.
		ArrayList<String> list = new ArrayList<String>();
			
		list.add(KEY_PROPERTY_ID);
		list.add(KEY_DISTRIBUTOR_ID);
		list.add("requestUrl");

		return list;
	}

	@Override
	protected ArrayList<String> initializeOptionalFields() {
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("maxAdsPerSession");
		list.add("maxAdsPerIteration");
		
		return list;
	}

	/**
	 * No optional field is checked, so any value for maxAdsPerSession or maxAdsPerIteration
	 * passes.
	 */
	@Override
	protected void validateOptionalField(JSONObject settings, String key, ConfigValidationResult validationResult) {
		
	}

	@Override
	protected void validateMandatoryField(JSONObject settings, String key, ConfigValidationResult validationResult) {
        // Only the two ids are checked for non-empty strings; any Throwable while reading or
        // checking marks the key invalid instead of propagating.
        try{
            String value = settings.optString(key);

            if (KEY_DISTRIBUTOR_ID.equals(key)) {
                validateNonEmptyString(KEY_DISTRIBUTOR_ID, value, validationResult);
            }
            else if (KEY_PROPERTY_ID.equals(key)) {
                validateNonEmptyString(KEY_PROPERTY_ID, value, validationResult);
            }
        } catch (Throwable e) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), null));
        }
	}

	@Override
	protected void adapterPostValidation(JSONObject settings, ConfigValidationResult validationResult) {
		
	}
}
