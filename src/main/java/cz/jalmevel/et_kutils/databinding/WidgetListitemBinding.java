/*
 * Gives typed references to the nine child views of the widget_listitem layout under a
 * LinearLayout root, mapping snake_case IDs such as text_title and txt_elevation to camelCase
 * fields. Both inflate overloads pass the new tree to bind, which looks up each child in turn. It
 * either constructs the binding or throws NullPointerException naming the first missing ID. No
 * field other than rootView is the root itself; every other field comes from a search below the
 * root.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class WidgetListitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final LinearLayout layoutThirdline;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView txtElevation;

  @NonNull
  public final TextView txtLength;

  /**
   * txtTags alone is typed as AppCompatTextView. A view of another class under txt_tags fails with
   * ClassCastException at its assignment in bind.
   */
  @NonNull
  public final AppCompatTextView txtTags;

  @NonNull
  public final TextView txtTime;

  /**
   * Typed as plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View viewDot;

  private WidgetListitemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutContainer, @NonNull LinearLayout layoutThirdline,
      @NonNull TextView textSubtitle, @NonNull TextView textTitle, @NonNull TextView txtElevation,
      @NonNull TextView txtLength, @NonNull AppCompatTextView txtTags, @NonNull TextView txtTime,
      @NonNull View viewDot) {
    this.rootView = rootView;
    this.layoutContainer = layoutContainer;
    this.layoutThirdline = layoutThirdline;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
    this.txtElevation = txtElevation;
    this.txtLength = txtLength;
    this.txtTags = txtTags;
    this.txtTime = txtTime;
    this.viewDot = viewDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetListitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetListitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false gives the root layout params suited to parent.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.widget_listitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetListitemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each of the nine lookups. After a break it names the first missing
    // view, in the order layout_container, layout_thirdline, text_subtitle, text_title,
    // txt_elevation, txt_length, txt_tags, txt_time, view_dot.
    missingId: {
      id = R.id.layout_container;
      LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.layout_thirdline;
      LinearLayout layoutThirdline = ViewBindings.findChildViewById(rootView, id);
      if (layoutThirdline == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.txt_elevation;
      TextView txtElevation = ViewBindings.findChildViewById(rootView, id);
      if (txtElevation == null) {
        break missingId;
      }

      id = R.id.txt_length;
      TextView txtLength = ViewBindings.findChildViewById(rootView, id);
      if (txtLength == null) {
        break missingId;
      }

      id = R.id.txt_tags;
      AppCompatTextView txtTags = ViewBindings.findChildViewById(rootView, id);
      if (txtTags == null) {
        break missingId;
      }

      id = R.id.txt_time;
      TextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.view_dot;
      View viewDot = ViewBindings.findChildViewById(rootView, id);
      if (viewDot == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout is the last check; it runs only after all nine
      // children were found.
      return new WidgetListitemBinding((LinearLayout) rootView, layoutContainer, layoutThirdline,
          textSubtitle, textTitle, txtElevation, txtLength, txtTags, txtTime, viewDot);
    }
    // Example: if only txt_time is absent, the first seven lookups succeed, id ends as
    // R.id.txt_time, and its resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
