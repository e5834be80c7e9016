/*
 * Builds the data-science overview menu: seven rows from an inflated layout, each opening
 * WebDisplay. Each row's listener sends one fixed key string in Intent.EXTRA_TEXT, and WebDisplay
 * picks its content from that key alone. All rows share one click pattern and differ only in the
 * key they send, so adding a row needs a layout id, a field, a key and one more listener. Nothing
 * is kept between clicks.
 */
package info.lorronix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import info.lorronix.R;
import info.lorronix.activity.WebDisplay;

public class OverviewFragment extends Fragment {

    /**
     * Row views, assigned in onCreateView and null before it runs.
     */
    private LinearLayout mDataScienceOverview, mDataScienceJourney, mWhatIsDataScience,
            mFeaturesOfTheEra, mDataDNA, mChallengesAndDirections, mMythsAndPitfalls;

    /**
     * Keys passed to WebDisplay; they are compared as strings there, so spelling and case matter.
     */
    final String TYPE_DATA_SCIENCE_OVERVIEW = "DataScienceOverview";
    final String TYPE_DATA_SCIENCE_JOURNEY = "DataScienceJourney";
    final String TYPE_WHAT_IS_DATA_SCIENCE = "WhatIsDataScience";
    /**
     * The key reads "FeaturesOfDSAEra" although the field says "era"; the string is what is sent.
     */
    final String TYPE_FEATURES_OF_THE_ERA = "FeaturesOfDSAEra";
    final String TYPE_DATA_DNA = "DataDNA";
    /**
     * Sends "DisciplinaryChallengesAndDirections", longer than the field name; keep the string
     * unchanged.
     */
    final String TYPE_CHALLENGES_AND_DIRECTIONS = "DisciplinaryChallengesAndDirections";
    final String TYPE_MYTHS_AND_PITFALLS = "MythsAndPitfalls";

    public OverviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so root layout_* attributes in fragment_left_overview are not
        // applied; container is unused.
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_left_overview, null);

        // Each id must be present in fragment_left_overview; otherwise findViewById yields null
        // and setOnClickListener throws.
        mDataScienceOverview = fragmentView.findViewById(R.id.overview_data_science);
        mDataScienceJourney = fragmentView.findViewById(R.id.overview_data_science_journey);
        mWhatIsDataScience = fragmentView.findViewById(R.id.overview_what_is_data_science);
        mFeaturesOfTheEra = fragmentView.findViewById(R.id.overview_features_of_era);
        mDataDNA = fragmentView.findViewById(R.id.overview_data_dna);
        mChallengesAndDirections = fragmentView.findViewById(R.id.overview_challenges_and_directions);
        mMythsAndPitfalls = fragmentView.findViewById(R.id.overview_myths_and_pitfalls);

        mDataScienceOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Context is read when the row is clicked, so the fragment must be attached at
                // that moment.
                Intent intent = new Intent(OverviewFragment.this.getContext(), WebDisplay.class);
                // WebDisplay gets only this key; no title or URL travels with it.
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_DATA_SCIENCE_OVERVIEW);
                startActivity(intent);
            }
        });

        mDataScienceJourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OverviewFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_DATA_SCIENCE_JOURNEY);
                startActivity(intent);
            }
        });

        mWhatIsDataScience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OverviewFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_WHAT_IS_DATA_SCIENCE);
                startActivity(intent);
            }
        });

        mFeaturesOfTheEra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OverviewFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_FEATURES_OF_THE_ERA);
                startActivity(intent);
            }
        });

        mDataDNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OverviewFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_DATA_DNA);
                startActivity(intent);
            }
        });

        mChallengesAndDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OverviewFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_CHALLENGES_AND_DIRECTIONS);
                startActivity(intent);
            }
        });

        mMythsAndPitfalls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OverviewFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_MYTHS_AND_PITFALLS);
                startActivity(intent);
            }
        });

        // Handed back without a parent; the fragment manager adds it to the host container.
        return fragmentView;
    }
}
