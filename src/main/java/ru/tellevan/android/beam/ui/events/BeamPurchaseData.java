/*
 * Names a money transfer by its sku string; three shared instances cover the small, medium and
 * large payments, and the public constructor also allows any other sku.
 */
package ru.tellevan.android.beam.ui.events;

/**
 * Контейнер для типов перевода денег
 *
 *
 **/
public class BeamPurchaseData {
    public static final BeamPurchaseData SMALL_PURCHASE = new BeamPurchaseData("beam_payment_small");
    public static final BeamPurchaseData MEDIUM_PURCHASE = new BeamPurchaseData("beam_payment_medium");
    public static final BeamPurchaseData LARGE_PURCHASE = new BeamPurchaseData("beam_payment_large");

    private final String sku;

    public BeamPurchaseData(String sku){
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }
}
