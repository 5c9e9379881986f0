package com.pelmelix.events;

import com.pelmelix.promotions.Promotion;

import java.util.ArrayList;

/** Hears PromotionManager.fetchPromotions: the promotions the server holds (called on a worker thread). */
public interface PromotionListener
{
    void onPromotionsLoaded(ArrayList<Promotion> promotions);
}
