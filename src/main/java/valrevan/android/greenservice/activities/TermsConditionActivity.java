/*
 * Shows two fragments in a ViewPager with matching tabs: the conditions fragment under the FAQ
 * title first, and the terms fragment second. The pager opens on the terms page. Both fragments
 * are built from this activity and its intent. The back and study buttons both leave the screen
 * the same way.
 */
package valrevan.android.greenservice.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.fragments.ConditionsFragment;
import valrevan.android.greenservice.fragments.TermsFragment;

public class TermsConditionActivity extends AppCompatActivity {

    private ConditionsFragment conditionsFragment;
    private TermsFragment termsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // getChildAt(0) is the TabLayout's internal strip; each tab view in it gets 30 px side and
        // 10 px top and bottom margins.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(30, 10, 30, 10);
            tab.requestLayout();
        }

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000L);
            onBackPressed();
        });

        RippleView btnStudy = findViewById(R.id.btn_study);
        // Same action as the back button, with the same 3-second lock against repeated taps.
        btnStudy.setOnClickListener(v -> {
            btnStudy.setEnabled(false);
            new Handler().postDelayed(() -> btnStudy.setEnabled(true), 3000L);
            onBackPressed();
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        termsFragment = TermsFragment.newInstance(this, getIntent());
        conditionsFragment = ConditionsFragment.newInstance(this, getIntent());
        // Insertion order sets the page index: conditions at 0, terms at 1.
        adapter.addFragment(conditionsFragment, getResources().getString(R.string.faq));
        adapter.addFragment(termsFragment, getResources().getString(R.string.terms_condition));

        // All fragments are added before the adapter is attached, so the pager sees both pages
        // from the start.
        viewPager.setAdapter(adapter);
        // Index 1 selects the terms page, with a scroll animation.
        viewPager.setCurrentItem(1, true);
    }


    private void hideSystemUI() {
        // Regular immersive mode with the navigation bar hidden.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i
     * yields the page and its title together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
