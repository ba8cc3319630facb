/*
 * Wraps the pdf_page layout, whose root is itself the SubsamplingScaleImageView. page and rootView
 * are the same object, so bind does no child lookups and has no missing-id path. Both inflate
 * overloads end in bind.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import cz.jalmevel.et_kutils.R;

public final class PdfPageBinding implements ViewBinding {
  @NonNull
  private final SubsamplingScaleImageView rootView;

  @NonNull
  public final SubsamplingScaleImageView page;

  private PdfPageBinding(@NonNull SubsamplingScaleImageView rootView,
      @NonNull SubsamplingScaleImageView page) {
    this.rootView = rootView;
    this.page = page;
  }

  @Override
  @NonNull
  public SubsamplingScaleImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only provides layout params. The view is attached by hand below
    // only when asked.
    View root = inflater.inflate(R.layout.pdf_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfPageBinding bind(@NonNull View rootView) {
    // This check gives a NullPointerException with the message "rootView" instead of failing at
    // the cast. A non-null view of another type still fails the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    SubsamplingScaleImageView page = (SubsamplingScaleImageView) rootView;

    return new PdfPageBinding((SubsamplingScaleImageView) rootView, page);
  }
}
