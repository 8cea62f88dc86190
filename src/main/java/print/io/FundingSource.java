/*
 * Turns payment JSON into funding-source entries. Each instance reads a funding_sources array and
 * a backup_funding_instrument object into a FundingInstrumentDetails and exposes its fields
 * through FundingSourceProvider. parseFundingSources builds the list from the merchant payment
 * options plus each backup instrument.
 */
package print.io;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FundingSource implements FundingSourceProvider {
	/**
	 * Static helper method to parse the list of funding sources for merchant
	 * options and backup funding instruments.
	 */
	public static ArrayList parseFundingSources(JSONObject paymentOptions, JSONArray backupInstruments) {
		// Merchant options go first, then backup instruments in array order; null inputs add
		// nothing, so two nulls give an empty list.
		ArrayList fundingSources = new ArrayList();
		if (paymentOptions != null) {
			FundingSource fs = new FundingSource(paymentOptions);
			if (fs.hasFundingSources()) {
				fundingSources.add(fs);
			}
		}

		if (backupInstruments != null) {
			for (int i = 0; i < backupInstruments.length(); i++) {
				try {
					FundingSource fs = new FundingSource(backupInstruments.getJSONObject(i));
					// An entry with zero sources is dropped, and an array element that is not a
					// JSON object is skipped by the empty catch.
					if (fs.hasFundingSources()) {
						fundingSources.add(fs);
					}
				} catch (JSONException e) {
				}
			}
		}

		return fundingSources;
	}

	public FundingSource(JSONObject data) {
		preferredPaymentMethod = StringResolver.getMessage(TextKey.PREFERRED_PAYMENT_METHOD);

		// The opt lookups yield null for missing keys, and those nulls go straight to
		// FundingInstrumentDetails.
		JSONArray fundingSources = data.optJSONArray("funding_sources");
		JSONObject summaryData = data.optJSONObject("backup_funding_instrument");
		fundingDetails = new FundingInstrumentDetails(fundingSources, summaryData);
	}

	private boolean hasFundingSources() {
		return fundingDetails.getSourceCount() > 0;
	}

	@Override
	public final String getFundingLabel() {
		return fundingDetails.getLabel();
	}

	@Override
	public final String getPreferredPaymentMethod() {
		return preferredPaymentMethod;
	}

	@Override
	public final String getFundingSourceId() {
		return fundingDetails.getSourceId();
	}

	@Override
	public final String getFundingDisplayName() {
		return fundingDetails.getDisplayName();
	}

	@Override
	public final boolean isFundingEnabled() {
		return fundingDetails.isEnabled();
	}

	public final FundingInstrumentDetails getFundingDetails() {
		return fundingDetails;
	}

	public final boolean isSingleFundingSource() {
		// True for exactly one source; zero or several give false.
		return fundingDetails.getSourceCount() == 1;
	}

	public String preferredPaymentMethod;
	public FundingInstrumentDetails fundingDetails;
}
