/*
 * Binds the dynamic dialog layout: a LinearLayout root, also exposed as contentLinearLayout,
 * holding a RecyclerView. inflate builds the tree and passes the root to bind. bind casts the
 * root, then looks up the one required child, and throws a NullPointerException naming it if it is
 * absent.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class FragmentMyDynamicBaseDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind assigns both from the single root.
   */
  @NonNull
  public final LinearLayout contentLinearLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentMyDynamicBaseDialogBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout contentLinearLayout,
      @NonNull final RecyclerView recyclerView) {
    this.rootView = rootView;
    this.contentLinearLayout = contentLinearLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyDynamicBaseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyDynamicBaseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts; attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_my_dynamic_base_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyDynamicBaseDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before the lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when recyclerView is present.
      LinearLayout contentLinearLayout = (LinearLayout) rootView;

      // recyclerView is the only lookup; when it is missing, id keeps R.id.recyclerView and the
      // break jumps to the error.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentMyDynamicBaseDialogBinding((LinearLayout) rootView, contentLinearLayout,
          recyclerView);
    }
    // getResourceName converts the failing id to its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
