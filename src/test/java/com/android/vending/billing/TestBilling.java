package com.android.vending.billing;

/**
 * Test code alone: switches the store's billing stand-in to paid, so that a purchase completes
 * and is held as owned, or back to unpaid, which drops every purchase held.
 */
public final class TestBilling {

    private TestBilling() {
    }

    public static void setPaid(boolean paid) {
        InAppBillingService service = InAppBillingService.getInstance();
        synchronized (service) {
            service.paid = paid;
            if (!paid)
                service.purchases.clear();
        }
    }
}
