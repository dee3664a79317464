/*
 * Connects RecyclerItemNormalHolder's view fields to the views in the item layout. The constructor
 * looks up each ID under source and casts the view to the field's type.
 * Utils.findRequiredViewAsType throws, naming the field, when a view is missing or has the wrong
 * type. unbind nulls every field and forgets the holder.
 */
package com.mideto.jklj.NewShortVideo.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.jklj.NewShortVideo.video.SampleCoverVideo;
import com.mideto.jklj.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecyclerItemNormalHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private RecyclerItemNormalHolder target;

  public RecyclerItemNormalHolder_ViewBinding(RecyclerItemNormalHolder target, View source) {
    this.target = target;

    // Each lookup fails at once with the quoted field name if the layout lacks that ID or the
    // view's type differs.
    target.gsyVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_item_player, "field 'gsyVideoPlayer'", SampleCoverVideo.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.lovebtn = Utils.findRequiredViewAsType(source, R.id.love_btn, "field 'lovebtn'", ImageView.class);
    target.textdzNumber = Utils.findRequiredViewAsType(source, R.id.textdz, "field 'textdzNumber'", TextView.class);
    target.userNameText = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'userNameText'", TextView.class);
    target.userPhoto = Utils.findRequiredViewAsType(source, R.id.user_photo_view, "field 'userPhoto'", CircleImageView.class);
    target.gzbtn = Utils.findRequiredViewAsType(source, R.id.btn_GZ, "field 'gzbtn'", ImageView.class);
    target.scbtn = Utils.findRequiredViewAsType(source, R.id.btn_sc, "field 'scbtn'", ImageView.class);
    target.sctext = Utils.findRequiredViewAsType(source, R.id.text_sc, "field 'sctext'", TextView.class);
    target.btnback = Utils.findRequiredViewAsType(source, R.id.back, "field 'btnback'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecyclerItemNormalHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is cleared, so the holder no longer keeps its views.
    target.gsyVideoPlayer = null;
    target.tvContent = null;
    target.lovebtn = null;
    target.textdzNumber = null;
    target.userNameText = null;
    target.userPhoto = null;
    target.gzbtn = null;
    target.scbtn = null;
    target.sctext = null;
    target.btnback = null;
  }
}
