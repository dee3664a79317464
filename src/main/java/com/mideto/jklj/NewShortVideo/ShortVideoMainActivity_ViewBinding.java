/*
 * Fills ShortVideoMainActivity's viewPager2 field from the view with id view_pager2, found under
 * the given root or the window's decor view, and clears that field on unbind.
 */
package com.mideto.jklj.NewShortVideo;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.jklj.R;

public class ShortVideoMainActivity_ViewBinding implements Unbinder {
  private ShortVideoMainActivity target;

  public ShortVideoMainActivity_ViewBinding(ShortVideoMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShortVideoMainActivity_ViewBinding(ShortVideoMainActivity target, View source) {
    this.target = target;

    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.view_pager2, "field 'viewPager2'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    ShortVideoMainActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager2 = null;
  }
}
