package com.zenrorix.usavolt_driver.activity;

/**
 * Delivery screen for drivers of every transport type other than 4. It is the same screen as
 * CloudDeliveryActivity: it takes the same extras, and getCurrentQuick is inherited.
 */
public class DeliveryActivity extends CloudDeliveryActivity {
}
