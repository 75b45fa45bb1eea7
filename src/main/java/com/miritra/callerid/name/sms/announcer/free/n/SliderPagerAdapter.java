/*
 * Feeds a ViewPager one inflated slide per ModelSlider, each showing the model's image resource,
 * title and description. instantiateItem returns the inflated view itself as the page key. That is
 * why isViewFromObject compares the two directly, and why destroyItem removes that same object
 * from the container.
 */
package com.miritra.callerid.name.sms.announcer.free.n;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.models.ModelSlider;

import java.util.ArrayList;

public class SliderPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<ModelSlider> sliders;
    private LayoutInflater inflater;


    public SliderPagerAdapter(Context context, ArrayList<ModelSlider> sliders) {
        this.context = context;
        this.sliders = sliders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return sliders.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with attachToRoot false and then added to the container below, because a
        // PagerAdapter must attach each page itself.
        View view = inflater.inflate(R.layout.layout_sliding, container, false);

        ModelSlider model = sliders.get(position);

        ImageView img_slide = (ImageView) view.findViewById(R.id.img_sliding);
        TextView title = (TextView) view.findViewById(R.id.title_sliding);
        TextView desc = (TextView) view.findViewById(R.id.desc_sliding);

        // getImage is used as a drawable resource id, resolved against this context.
        img_slide.setImageDrawable(ContextCompat.getDrawable(context,model.getImage()));
        title.setText(model.getTitle());
        desc.setText(model.getDesc());


        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null saves no adapter state, and restoreState ignores whatever it is given, so
     * pages are always rebuilt from the sliders list.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
