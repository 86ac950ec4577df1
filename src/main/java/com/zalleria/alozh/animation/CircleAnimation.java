/*
 * Moves a view around a circle by setting its translation on every frame, and spins it one full
 * turn per cycle. The constructor fixes a linear interpolator and infinite repeat, so each cycle
 * of the given duration is one even lap that starts again without end. The flag only flips the
 * sign of the angle.
 */
package com.zalleria.alozh.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class CircleAnimation extends Animation {
  private View mTargetView;
  private float mRadius;
  private boolean mClockwise;

  public CircleAnimation(View targetView, float radius, int duration, boolean clockwise) {
    mTargetView = targetView;
    mRadius = radius;
    mClockwise = clockwise;
    this.setDuration(duration);
    this.setInterpolator(new LinearInterpolator());
    this.setRepeatCount(Animation.INFINITE);
  }

  @Override
  public boolean willChangeBounds() {
    return true;
  }
  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
  }
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation transformation) {
     if(mClockwise) {
       // At interpolatedTime 0 the offset is (0, radius). At 0.25 it is (radius, 0) here and
       // (-radius, 0) in the other branch.
       mTargetView.setTranslationX((float) (mRadius * Math.sin(2 * Math.PI * interpolatedTime)));
       mTargetView.setTranslationY((float) (mRadius * Math.cos(2 * Math.PI * interpolatedTime)));
     } else {
       mTargetView.setTranslationX((float) (mRadius * Math.sin(-1 * 2 * Math.PI * interpolatedTime)));
       mTargetView.setTranslationY((float) (mRadius * Math.cos(-1 * 2 * Math.PI * interpolatedTime)));
     }
    // The rotation is the same in both directions: 0 to 360 degrees over each cycle.
    mTargetView.setRotation(360 * interpolatedTime);
  }
}
