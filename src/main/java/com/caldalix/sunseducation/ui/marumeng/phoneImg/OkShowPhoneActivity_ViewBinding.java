/*
 * Uses ButterKnife to connect OkShowPhoneActivity's view fields to the layout: loading_layout is
 * optional and may be left null, while the grid and both buttons are required. Both buttons send
 * their clicks to the activity's muClick through debouncing listeners. unbind clears the fields
 * and detaches the listeners, and a second call throws.
 */
package com.caldalix.sunseducation.ui.marumeng.phoneImg;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldalix.sunseducation.R;

public class OkShowPhoneActivity_ViewBinding implements Unbinder {
  private OkShowPhoneActivity target;

  /**
   * The two button views are kept so that unbind can detach their listeners.
   */
  private View view2131231185;

  private View view2131231186;

  public OkShowPhoneActivity_ViewBinding(OkShowPhoneActivity target) {
    // With only an activity, the window's decor view is the root searched for views.
    this(target, target.getWindow().getDecorView());
  }

  public OkShowPhoneActivity_ViewBinding(final OkShowPhoneActivity target, View source) {
    this.target = target;

    View view;
    // An optional lookup leaves the field null if the layout lacks this view, which is why the
    // activity null-checks loading_layout.
    target.loading_layout = Utils.findOptionalViewAsType(source, R.id.loading_layout, "field 'loading_layout'", RelativeLayout.class);
    target.mSelectedImageRv = Utils.findRequiredViewAsType(source, R.id.rv_selected_image, "field 'mSelectedImageRv'", RecyclerView.class);
    // A required lookup fails with an error naming the field and method when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.rv_selected_image_btn, "field 'rv_selected_image_btn' and method 'muClick'");
    target.rv_selected_image_btn = Utils.castView(view, R.id.rv_selected_image_btn, "field 'rv_selected_image_btn'", TextView.class);
    view2131231185 = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has
    // re-enabled it, which limits double taps on the button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.muClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rv_selected_image_up, "field 'rv_selected_image_up' and method 'muClick'");
    target.rv_selected_image_up = Utils.castView(view, R.id.rv_selected_image_up, "field 'rv_selected_image_up'", TextView.class);
    view2131231186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.muClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OkShowPhoneActivity target = this.target;
    // A binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading_layout = null;
    target.mSelectedImageRv = null;
    target.rv_selected_image_btn = null;
    target.rv_selected_image_up = null;

    view2131231185.setOnClickListener(null);
    view2131231185 = null;
    view2131231186.setOnClickListener(null);
    view2131231186 = null;
  }
}
