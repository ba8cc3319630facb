/*
 * Wraps the widget_text layout: a LinearLayout root, exposed both through getRoot and as
 * contentLinearLayout, holding a prefix TextView and an HtmlTextView. bind takes the root as the
 * content layout without any lookup, then resolves the two text views by id, so only those two can
 * be reported missing.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public final class WidgetTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLinearLayout;

  @NonNull
  public final TextView prefixTextView;

  @NonNull
  public final HtmlTextView textView;

  private WidgetTextBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLinearLayout, @NonNull TextView prefixTextView,
      @NonNull HtmlTextView textView) {
    this.rootView = rootView;
    this.contentLinearLayout = contentLinearLayout;
    this.prefixTextView = prefixTextView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root stays detached unless attachToParent is true, in which case parent must
    // not be null for addView.
    View root = inflater.inflate(R.layout.widget_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTextBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The root itself is the content layout, so it needs no search; a root of another class
      // fails this cast with ClassCastException before any lookup.
      LinearLayout contentLinearLayout = (LinearLayout) rootView;

      // If prefixTextView resolves but textView does not, the second assignment to id makes the
      // message name textView.
      id = R.id.prefixTextView;
      TextView prefixTextView = ViewBindings.findChildViewById(rootView, id);
      if (prefixTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      HtmlTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new WidgetTextBinding((LinearLayout) rootView, contentLinearLayout, prefixTextView,
          textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
