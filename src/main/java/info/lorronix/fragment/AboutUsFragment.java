/*
 * Builds a static "about" menu from an inflated layout in which five rows each open the same
 * WebDisplay screen. Each row's click listener puts one fixed key string into Intent.EXTRA_TEXT,
 * and WebDisplay gets nothing else to tell the rows apart. All wiring happens once per
 * onCreateView, so the row fields are only usable after the view has been created.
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

public class AboutUsFragment extends Fragment {

    /**
     * Row views from the inflated layout; they are assigned in onCreateView and stay null until
     * then.
     */
    private LinearLayout mVisionMission, mIEEEDSAAAdvisoryCommittee, mDSAASteeringCommittee,
            mHostSupporters, mContacts;

    /**
     * Keys read by WebDisplay to choose its content; changing a value changes what that screen
     * receives, not the row's label.
     */
    final String TYPE_VISION_MISSION = "VisionMission";
    final String TYPE_ADVISORY = "IEEEDSAAAdvisoryCommittee";
    final String TYPE_STEERING = "DSAASteeringCommittee";
    final String TYPE_HOST_SUPPORTER = "HostSupporters";
    final String TYPE_CONTACT = "Contacts";

    public AboutUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container argument is ignored and no parent is passed, so the root element's
        // layout_* attributes from the XML are not applied.
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_left_about_us, null);

        // Each id must exist in fragment_left_about_us, otherwise findViewById returns null and
        // the setOnClickListener call below throws.
        mVisionMission = fragmentView.findViewById(R.id.about_vision_mission);
        mIEEEDSAAAdvisoryCommittee = fragmentView.findViewById(R.id.about_dsaa_advisory);
        mDSAASteeringCommittee = fragmentView.findViewById(R.id.about_dsaa_steering);
        mHostSupporters = fragmentView.findViewById(R.id.about_host_supporter);
        mContacts = fragmentView.findViewById(R.id.about_contact);

        mVisionMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fragment's current context, so the click only works while the fragment
                // is attached to its activity.
                Intent intent = new Intent(AboutUsFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_VISION_MISSION);
                startActivity(intent);
            }
        });

        mIEEEDSAAAdvisoryCommittee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_ADVISORY);
                startActivity(intent);
            }
        });

        mDSAASteeringCommittee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_STEERING);
                startActivity(intent);
            }
        });

        mHostSupporters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_HOST_SUPPORTER);
                startActivity(intent);
            }
        });

        mContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_CONTACT);
                startActivity(intent);
            }
        });
        // Returned unattached; the fragment manager adds it to the host container.
        return fragmentView;
    }
}
