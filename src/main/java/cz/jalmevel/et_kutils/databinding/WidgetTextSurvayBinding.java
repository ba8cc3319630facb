/*
 * Binds the widget_text_survay layout, a LinearLayout root with an EditText, a title LinearLayout
 * and a title TextView. Inflation and binding are split so an existing view tree can be bound
 * directly; either way, bind resolves the three children by id, in that order, and constructs the
 * binding only when all are present.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class WidgetTextSurvayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final LinearLayout titleLinearLayout;

  @NonNull
  public final TextView titleTextView;

  private WidgetTextSurvayBinding(@NonNull LinearLayout rootView, @NonNull EditText editText,
      @NonNull LinearLayout titleLinearLayout, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.editText = editText;
    this.titleLinearLayout = titleLinearLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTextSurvayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTextSurvayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the root out of the parent during inflation; the conditional addView
    // below does the attaching and needs parent to be non-null.
    View root = inflater.inflate(R.layout.widget_text_survay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTextSurvayBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each failed lookup leaves id at the view just searched: with editText and titleLinearLayout
    // present but titleTextView absent, the message names titleTextView.
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.titleLinearLayout;
      LinearLayout titleLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLinearLayout == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast only after the children are found, so a root that is not a LinearLayout
      // throws ClassCastException even with all children present.
      return new WidgetTextSurvayBinding((LinearLayout) rootView, editText, titleLinearLayout,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
