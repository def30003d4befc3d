/*
 * Builds the concrete moon fragment that finds its views and keeps the displayed date across
 * recreation. In onCreate, initialize runs while this fragment's own notifier is installed: it
 * registers the fragment, loads the four slide animations and the event repository, and restores
 * the saved date before MoonFragment.onCreate reads them. onCreateView inflates the layout, and
 * onViewCreated then fires the notifier. That calls onViewChanged, which looks up every widget and
 * hands over to setupViews. onDestroyView clears the view references until the next view is
 * created.
 */
package com.ixrovel.dev.android.moon.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.rest.EventRepositoryProvider;
import com.ixrovel.dev.android.moon.view.MoonView;
import com.ixrovel.dev.android.moon.view.StarView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.Calendar;

public final class BoundMoonFragment extends MoonFragment implements HasViews, OnViewChangedListener {
  
  /**
   * Holds the listeners registered during onCreate; it is fired once per created view in
   * onViewCreated.
   */
  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

  private View fragmentView;
  
  @Override
  public View findViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, so lookups only work while the
    // fragment's view exists.
    return (fragmentView == null) ? null : fragmentView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs binder as the static current notifier so that registerOnViewChangedListener in
    // initialize adds this fragment to binder. The previous notifier is put back afterwards.
    OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder);
    // Must run before super.onCreate: it sets eventRepository and restores currentDate, and both are
    // read there.
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousBinder);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // if none of the super classes inflated the layout, do it now
    fragmentView = super.onCreateView(inflater, container, savedInstanceState);
    if (fragmentView == null) {
      // Fragment's default onCreateView returns null, so the layout is inflated here. attachToRoot
      // is false because the fragment manager adds the view to the container itself.
      fragmentView = inflater.inflate(R.layout.fragment_moon, container, false);
    }
    return fragmentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops references to the destroyed view hierarchy; onViewChanged assigns them again when a
    // new view is created.
    fragmentView = null;
  moonRiseView = null;
  moonSetView = null;
  sunRiseView = null;
  sunSetView = null;
  dateSwitcher = null;
  phaseView = null;
  visibilityView = null;
  distanceView = null;
  fullMoonView = null;
  thirdQuarterView = null;
  newMoonView = null;
  firstQuarterView = null;
  moonView = null;
  adContainer = null;
  starView = null;
  }
  
  
  /**
   * Registers the view listener, loads the slide animations and the REST client and restores the saved state.
   */
  private void initialize(Bundle savedInstanceState) {
    // Lands in binder because onCreate swapped it in just before this call.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.slideInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        this.slideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        this.slideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        this.slideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
        this.eventRepository = EventRepositoryProvider.getInstance(getActivity());
        restoreState(savedInstanceState);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Passes this fragment as the finder, so every lookup in onViewChanged searches fragmentView.
    binder.notifyViewChanged(this);
  }

  /**
   * Looks up views and stores them in member variables.
   */
  @Override
  public void onViewChanged(HasViews finder) {
        this.moonRiseView = (TextView) finder.findViewById(R.id.moon_rise_time);
        this.moonSetView = (TextView) finder.findViewById(R.id.moon_set_time);
        this.sunRiseView = (TextView) finder.findViewById(R.id.sun_rise_time);
        this.sunSetView = (TextView) finder.findViewById(R.id.sun_set_time);
        this.dateSwitcher = (TextSwitcher) finder.findViewById(R.id.current_date);
        this.phaseView = (TextView) finder.findViewById(R.id.moon_phase);
        this.visibilityView = (TextView) finder.findViewById(R.id.moon_visibility);
        this.distanceView = (TextView) finder.findViewById(R.id.moon_distance);
        this.fullMoonView = (TextView) finder.findViewById(R.id.moon_full_date);
        this.thirdQuarterView = (TextView) finder.findViewById(R.id.moon_third_quarter_date);
        this.newMoonView = (TextView) finder.findViewById(R.id.moon_new_date);
        this.firstQuarterView = (TextView) finder.findViewById(R.id.moon_first_quarter_date);
        this.moonView = (MoonView) finder.findViewById(R.id.moon_current_view);
        this.adContainer = (LinearLayout) finder.findViewById(R.id.ad_container);
        this.starView = (StarView) finder.findViewById(R.id.star_view);
        // setupViews and its call to updateViews dereference these fields, so the layout must
        // contain each of these ids.
        setupViews();
  }
  
  /**
   * Creates a builder for this fragment.
   */
  public static BoundMoonFragment.Factory factory() {
    return new BoundMoonFragment.Factory();
  }
  
  
  /**
   * Saves fields to the outgoing state bundle.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The key must match the one read in restoreState; Calendar is Serializable, so the bundle can
    // store it.
    outState.putSerializable("mFragmentDate", currentDate);
  }
  
  /**
   * Restores saved fields.
   */
  private void restoreState(Bundle savedInstanceState) {
    // Null on first creation. currentDate then stays null, and MoonFragment.onCreate sets it to
    // the current moment in the preference time zone.
    if (savedInstanceState != null) {
      
      currentDate = (Calendar) savedInstanceState.getSerializable("mFragmentDate");
    }
  }
  
  /**
   * Builder creating the fragment with its arguments.
   */
  public static class Factory extends FragmentBuilder<BoundMoonFragment.Factory, MoonFragment> {
    @Override
    public MoonFragment build() {
      BoundMoonFragment fragment = new BoundMoonFragment();
      // Arguments collected by the builder are attached before the fragment is added to an
      // activity.
      fragment.setArguments(args);
      return fragment;
    }
  }
  
}
