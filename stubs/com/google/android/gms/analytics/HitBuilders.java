/* Stand-in for Google Analytics' HitBuilders: each builder collects a hit's parameters (its "type" and
 * the fields set) into the map that Tracker.send takes. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	@SuppressWarnings("unchecked")
	public static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> map = new HashMap<String, String>();

		HitBuilder(String type) {
			map.put("type", type);
		}

		/**
		 * This stub keeps set package-private and stores plain keys such as "category" or "type",
		 * while Google Analytics' HitBuilder.set is public and its built maps use Measurement
		 * Protocol keys such as "&t" and "&ec".
		 */
		T set(String key, Object value) {
			map.put(key, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() { return new HashMap<String, String>(map); }
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() { super("screenview"); }
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() { super("event"); }
		public EventBuilder setCategory(String category) { return set("category", category); }
		public EventBuilder setAction(String action) { return set("action", action); }
		public EventBuilder setLabel(String label) { return set("label", label); }
		public EventBuilder setValue(long value) { return set("value", value); }
	}

	public static class SocialBuilder extends HitBuilder<SocialBuilder> {
		public SocialBuilder() { super("social"); }
		public SocialBuilder setNetwork(String network) { return set("network", network); }
		public SocialBuilder setAction(String action) { return set("action", action); }
		public SocialBuilder setTarget(String target) { return set("target", target); }
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder() { super("timing"); }
		public TimingBuilder setCategory(String category) { return set("category", category); }
		public TimingBuilder setValue(long value) { return set("value", value); }
		public TimingBuilder setVariable(String variable) { return set("variable", variable); }
		public TimingBuilder setLabel(String label) { return set("label", label); }
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder() { super("exception"); }
		public ExceptionBuilder setDescription(String description) { return set("description", description); }
		public ExceptionBuilder setFatal(boolean fatal) { return set("fatal", fatal); }
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() { super("transaction"); }
		public TransactionBuilder setTransactionId(String id) { return set("transactionId", id); }
		public TransactionBuilder setAffiliation(String affiliation) { return set("affiliation", affiliation); }
		public TransactionBuilder setRevenue(double revenue) { return set("revenue", revenue); }
		public TransactionBuilder setCurrencyCode(String currencyCode) { return set("currencyCode", currencyCode); }
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() { super("item"); }
		public ItemBuilder setTransactionId(String id) { return set("transactionId", id); }
		public ItemBuilder setSku(String sku) { return set("sku", sku); }
		public ItemBuilder setPrice(double price) { return set("price", price); }
		public ItemBuilder setQuantity(long quantity) { return set("quantity", quantity); }
		public ItemBuilder setCurrencyCode(String currencyCode) { return set("currencyCode", currencyCode); }
	}
}
