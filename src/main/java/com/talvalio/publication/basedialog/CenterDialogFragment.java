/*
 * Base for dialog fragments that inflate a layout given by a subclass and are shown centred with a
 * rounded background. Subclasses supply layoutId for onCreateView and set up their views in
 * initWhenViewCreated, which runs after myView has been assigned. The window size, gravity and
 * background are applied in onResume, so they are set again each time the fragment resumes.
 */
package com.talvalio.publication.basedialog;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.talvalio.publication.R;

public abstract class CenterDialogFragment extends DialogFragment {

  View myView;

  /**
   * These are package-private, so only subclasses in this package can implement them.
   */
  abstract int layoutId();

  abstract void initWhenViewCreated();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    myView = inflater.inflate(layoutId(), container, false);
    return myView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initWhenViewCreated();
  }

  @Override
  public void onResume() {
    super.onResume();

    Window window = getDialog().getWindow();
    if (window == null) {
      return;
    }

    Point size = new Point();
    Display display;

    // Context.getDisplay exists from API 30 on; older versions use the window manager's default
    // display. If no display is found, the early return also skips the layout, gravity and
    // background below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      Context context = getContext();
      display = context.getDisplay();
    } else {
      display = window.getWindowManager().getDefaultDisplay();
    }
    if (display == null) {
      return;
    }
    display.getSize(size);

    // Wrap-content on both axes sizes the window to the inflated layout instead of the dialog
    // theme's default width.
    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.CENTER);
    // If the fragment has no context, the layout and gravity have already been applied but the
    // window keeps its default background.
    if (getContext() == null) {
      return;
    }
    window.setBackgroundDrawable(
        ContextCompat.getDrawable(requireContext(), R.drawable.bg_center_dialog_rounded));
  }
}
