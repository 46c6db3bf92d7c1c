// Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing Library 7).
// The stand-in BillingClient makes these from the product ids it is asked about:
//  - "inapp": a one-time offer at $29.99 (getSubscriptionOfferDetails() null);
//  - "subs": one base plan "base" with offer token "stub-offer-token-<productId>" and one
//    infinitely recurring phase whose period comes from the id: "year"/"annual" P1Y $19.99,
//    "week" P1W $0.99, otherwise P1M $2.99 (getOneTimePurchaseOfferDetails() null).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    private ProductDetails(String productId, String productType, String name, String title, String description,
                           OneTimePurchaseOfferDetails oneTime, List<SubscriptionOfferDetails> subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.title = title;
        this.description = description;
        this.oneTimePurchaseOfferDetails = oneTime;
        this.subscriptionOfferDetails = subscriptionOffers;
    }

    /** The stand-in catalogue entry for a product id (see the top comment). */
    static ProductDetails forStandIn(String productId, String productType, String appName) {
        // Name, title and description are built from the id here, whereas the library returns the
        // text set for the product on Play, with the app name only in the title.
        String name = productId;
        String title = name + " (" + appName + ")";
        String description = "Stand-in product " + productId;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            String id = productId.toLowerCase(Locale.ROOT);
            String period;
            long micros;
            // "year" and "annual" are tested before "week", so an id like "week_annual" gets P1Y
            // at 19990000 micros.
            if (id.contains("year") || id.contains("annual")) {
                period = "P1Y";
                micros = 19_990_000L;
            } else if (id.contains("week")) {
                period = "P1W";
                micros = 990_000L;
            } else {
                period = "P1M";
                micros = 2_990_000L;
            }
            PricingPhase phase = new PricingPhase(micros, period, 0, RecurrenceMode.INFINITE_RECURRING);
            SubscriptionOfferDetails offer = new SubscriptionOfferDetails("base", null,
                    "stub-offer-token-" + productId, new PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(productId, productType, name, title, description, null,
                    Collections.singletonList(offer));
        }
        return new ProductDetails(productId, productType, name, title, description,
                new OneTimePurchaseOfferDetails(29_990_000L), null);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "', title='" + title
                + "'}";
    }

    /**
     * Always a dollar sign with two decimals, e.g. 990000 micros gives $0.99; the library formats
     * the price for the user's locale and currency.
     */
    private static String usd(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
    }

    public @interface RecurrenceMode {
        int INFINITE_RECURRING = 1;
        int FINITE_RECURRING = 2;
        int NON_RECURRING = 3;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;

        private OneTimePurchaseOfferDetails(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return usd(priceAmountMicros);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        /**
         * Fixed to USD here and in PricingPhase; the library gives the currency of the user's Play
         * country.
         */
        public String getPriceCurrencyCode() {
            return "USD";
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        private SubscriptionOfferDetails(String basePlanId, String offerId, String offerToken,
                                         PricingPhases pricingPhases) {
            this.basePlanId = basePlanId;
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String getOfferId() {
            return offerId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        /**
         * Always empty; the library returns the tags set on the offer or base plan.
         */
        public List<String> getOfferTags() {
            return Collections.emptyList();
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        private PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String billingPeriod;
        private final int billingCycleCount;
        private final int recurrenceMode;

        private PricingPhase(long priceAmountMicros, String billingPeriod, int billingCycleCount, int recurrenceMode) {
            this.priceAmountMicros = priceAmountMicros;
            this.billingPeriod = billingPeriod;
            this.billingCycleCount = billingCycleCount;
            this.recurrenceMode = recurrenceMode;
        }

        public String getFormattedPrice() {
            return usd(priceAmountMicros);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public int getBillingCycleCount() {
            return billingCycleCount;
        }

        public int getRecurrenceMode() {
            return recurrenceMode;
        }
    }
}
