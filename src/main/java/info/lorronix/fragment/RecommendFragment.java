/*
 * Shows three recommendation lists (news, jobs and calls) as swipeable tabs under a titled
 * white-text toolbar. onCreateView fills a child adapter with the three fragments in order, hands
 * it to the ViewPager, and then links the TabLayout so each tab takes its title from the adapter.
 */
package info.lorronix.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.lorronix.R;
import info.lorronix.adapter.FragmentAdapter;

public class RecommendFragment extends Fragment {

    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recommend, null);
        mViewPager = rootView.findViewById(R.id.view_pager);
        // There are three pages and the limit is 2, so every page is within two of the current
        // one; none of the child views is destroyed and rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
        FragmentAdapter dataAdapter = new FragmentAdapter(getChildFragmentManager());
        RecommendNewsFragment recommendNewsFragment = new RecommendNewsFragment();
        RecommendJobsFragment recommendJobsFragment = new RecommendJobsFragment();
        RecommendCallsFragment recommendCallsFragment = new RecommendCallsFragment();
        dataAdapter.addFragment(recommendNewsFragment, "News");
        dataAdapter.addFragment(recommendJobsFragment, "Jobs");
        dataAdapter.addFragment(recommendCallsFragment, "Calls");
        mViewPager.setAdapter(dataAdapter);
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        // This must come after setAdapter because the tabs are built from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(mViewPager);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("You may like that");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        return rootView;
    }
}
