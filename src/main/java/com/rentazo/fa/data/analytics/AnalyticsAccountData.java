package com.rentazo.fa.data.analytics;

// H14-SKELETON
public class AnalyticsAccountData {
}
