/*
 * Builds the education menu: six rows from an inflated layout, each opening WebDisplay with its
 * own fixed key in Intent.EXTRA_TEXT. WebDisplay uses that key alone to decide which content to
 * show, so the key strings are the contract between the two screens. Listeners are attached once
 * per onCreateView and hold no state beyond the key they send.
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

public class EducationFragment extends Fragment {

    /**
     * Row views, null until onCreateView assigns them from the inflated layout.
     */
    private LinearLayout mDataScienceEducationOverview, mDataScienceEducationalFramework,
            mCoreKnowledgeAndSkillSet, mDataScienceManagement, mGlobalAwardedCourses, mOnlineCourses;

    /**
     * Keys sent to WebDisplay; a changed value is sent as is, so it must stay in step with what
     * WebDisplay accepts.
     */
    final String TYPE_DATA_SCIENCE_EDUCATION_OVERVIEW = "DataScienceEducationOverview";
    final String TYPE_DATA_SCIENCE_EDUCATIONAL_FRAMEWORK = "DataScienceEducationalFramework";
    /**
     * The key differs from the field name in wording ("DataScienceCoreKnowledgeAndSkills"); the
     * string, not the name, is what gets sent.
     */
    final String TYPE_CORE_KNOWLEDGE_AND_SKILL_SET = "DataScienceCoreKnowledgeAndSkills";
    final String TYPE_DATA_SCIENCE_MANAGEMENT = "DataScienceManagement";
    /**
     * Sends "AwardedDataScienceCourses", again unlike the field name; keep the string as it is.
     */
    final String TYPE_GLOBAL_AWARDED_COURSES = "AwardedDataScienceCourses";
    final String TYPE_ONLINE_COURSES = "OnlineDataScienceCourses";

    public EducationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No parent is passed to inflate, so root layout_* attributes in fragment_left_education
        // are dropped and the container argument goes unused.
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_left_education, null);

        // All six ids must exist in the layout; a missing one makes findViewById return null and
        // the listener setup below throw.
        mDataScienceEducationOverview = fragmentView.findViewById(R.id.education_overview);
        mDataScienceEducationalFramework = fragmentView.findViewById(R.id.education_framework);
        mCoreKnowledgeAndSkillSet = fragmentView.findViewById(R.id.education_core);
        mDataScienceManagement = fragmentView.findViewById(R.id.education_management);
        mGlobalAwardedCourses = fragmentView.findViewById(R.id.education_global_courses);
        mOnlineCourses = fragmentView.findViewById(R.id.education_online_courses);

        mDataScienceEducationOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from the fragment's context at click time, which requires the fragment to
                // still be attached.
                Intent intent = new Intent(EducationFragment.this.getContext(), WebDisplay.class);
                // The key is the only extra; WebDisplay gets no other data about the row.
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_DATA_SCIENCE_EDUCATION_OVERVIEW);
                startActivity(intent);
            }
        });

        mDataScienceEducationalFramework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EducationFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_DATA_SCIENCE_EDUCATIONAL_FRAMEWORK);
                startActivity(intent);
            }
        });

        mCoreKnowledgeAndSkillSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EducationFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_CORE_KNOWLEDGE_AND_SKILL_SET);
                startActivity(intent);
            }
        });

        mDataScienceManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EducationFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_DATA_SCIENCE_MANAGEMENT);
                startActivity(intent);
            }
        });

        mGlobalAwardedCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EducationFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_GLOBAL_AWARDED_COURSES);
                startActivity(intent);
            }
        });

        mOnlineCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EducationFragment.this.getContext(), WebDisplay.class);
                intent.putExtra(Intent.EXTRA_TEXT, TYPE_ONLINE_COURSES);
                startActivity(intent);
            }
        });

        // Returned without a parent; the fragment manager attaches it.
        return fragmentView;
    }
}
