package com.galbefen.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galbefen.Main;
import com.galbefen.R;

/**
 * The pages of the tips pager: one tip image per page, in the app's language (TC, SC, else
 * English).
 */
public class TipsPagerAdapter extends FragmentStatePagerAdapter {
    private static final int[] IMAGES_EN = {R.mipmap.intro_1_en, R.mipmap.intro_2_en, R.mipmap.intro_3_en,
            R.mipmap.intro_4_en, R.mipmap.intro_5_en, R.mipmap.intro_6_en};
    private static final int[] IMAGES_TC = {R.mipmap.intro_1_tc, R.mipmap.intro_2_tc, R.mipmap.intro_3_tc,
            R.mipmap.intro_4_tc, R.mipmap.intro_5_tc, R.mipmap.intro_6_tc};
    private static final int[] IMAGES_SC = {R.mipmap.intro_1_sc, R.mipmap.intro_2_sc, R.mipmap.intro_3_sc,
            R.mipmap.intro_4_sc, R.mipmap.intro_5_sc, R.mipmap.intro_6_sc};

    public TipsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    static int[] images() {
        String language = Main.languageCodeValue();
        if ("TC".equals(language)) return IMAGES_TC;
        if ("SC".equals(language)) return IMAGES_SC;
        return IMAGES_EN;
    }

    @Override
    public int getCount() {
        return images().length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        TipsPageFragment page = new TipsPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    /** One tip page: its image, described for TalkBack. */
    public static class TipsPageFragment extends Fragment {
        private static final int[] DESCRIPTIONS = {R.string.TIPS_IMAGE_0, R.string.TIPS_IMAGE_1, R.string.TIPS_IMAGE_2,
                R.string.TIPS_IMAGE_3, R.string.TIPS_IMAGE_4, R.string.TIPS_IMAGE_5};

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int position = requireArguments().getInt("position");
            ImageView image = new ImageView(requireContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageResource(images()[position]);
            image.setContentDescription(getString(DESCRIPTIONS[position]));
            return image;
        }
    }
}
