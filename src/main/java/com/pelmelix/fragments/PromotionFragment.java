package com.pelmelix.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvidor.android.widgets.battery.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.R;
import com.pelmelix.promotions.Promotion;
import com.pelmelix.utility.PromotionManager;

import java.util.ArrayList;

/** Shows the promotion at the "promo" index of those loaded (the first when none is given); its link opens it. */
public class PromotionFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ArrayList<Promotion> promotions = PromotionManager.getInstance(getActivity(), null).promotions;
        int index = getArguments() != null ? getArguments().getInt("promo", 0) : 0;
        if (index >= promotions.size()) {
            getActivity().finish();
            return null;
        }
        final Promotion promotion = promotions.get(index);
        View view = inflater.inflate(R.layout.promotion_fragment, container, false);
        ((TextView) view.findViewById(R.id.promo_title)).setText(promotion.title);
        ((TextView) view.findViewById(R.id.promo_message)).setText(promotion.message);
        view.findViewById(R.id.promo_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                BatteryWidgetApplication.eventTracker.trackEvent("PromotionOpen", "id", promotion.id);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.url)));
                getActivity().finish();
            }
        });
        view.findViewById(R.id.promo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        return view;
    }
}
