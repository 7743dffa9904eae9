/*
 * Draws a prize wheel from the roller service's prize list, spins it to the service's chosen index
 * when the pointer is tapped, and on landing shows the dialog that matches the prize type.
 * onCreate fetches the services. onCreateView lays out one icon, label and divider per prize
 * around the wheel centre and starts a timer that blinks an indicator light every 500 ms, and
 * onDestroyView stops that timer. The chosen index waits in targetIndex between the tap and the
 * end of the animation. currentAngle keeps the wheel's resting angle, so the next spin starts
 * where the last one stopped.
 */
package com.lordavia.p7zipapp.ui.luckyroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.core2.AppLogger;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.LifecycleListener;
import com.lordavia.p7zipapp.api.LuckyRoller;
import com.lordavia.p7zipapp.model.ActionItem;
import com.lordavia.p7zipapp.model.LabeledItem;
import com.lordavia.p7zipapp.model.RollerItem;
import com.lordavia.p7zipapp.model.SimpleItem;
import com.lordavia.p7zipapp.model.TimedItem;
import com.lordavia.pro.rarextractor.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LuckyRollerFragment extends Fragment {

  private ServiceRef<LuckyRoller> wheelService;
  /**
   * Pixels per dp, so every offset below is written in dp and multiplied by this.
   */
  private float density;
  private FrameLayout wheelLayout;
  private ImageView lightView;
  private ImageView pointerView;
  private FrameLayout rollerLayout;
  private List<ActionItem> prizes;
  private ServiceRef<PreferenceStore> prefService;
  private ServiceRef<LifecycleListener> analytics;
  /**
   * Index chosen at tap time, which spinListener reads when the animation ends to look up the
   * prize.
   */
  private int targetIndex;
  private boolean lightOn = true;
  /**
   * Resting rotation in degrees, kept in 0..359 by the modulo at the end of each spin, and used as
   * the start angle of the next spin.
   */
  private int currentAngle = 0;
  private Timer blinkTimer;

  // 指示灯闪烁定时器
  private Handler blinkHandler = new Handler() {
    // Runs on the thread that constructed the fragment, so the timer thread never touches the
    // view. Each message 0 flips the light between visible and invisible.
    @Override public void handleMessage(Message msg) {
      switch(msg.what) {
        case 0:
          if(lightOn) {
            lightView.setVisibility(View.INVISIBLE);
            lightOn = false;
          } else {
            lightView.setVisibility(View.VISIBLE);
            lightOn = true;
          }
          break;
      }
    }
  };

  private Animation.AnimationListener spinListener = new Animation.AnimationListener() {
    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationRepeat(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
      // 显示中奖结果
      ActionItem prize = wheelService.get().getPrize(targetIndex);
      showAward(prize);
    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    wheelService = AppLogger.serviceRef("LUCKY_ROLLER_SERVICE");
    density = getContext().getResources().getDisplayMetrics().density;
    prefService = AppLogger.serviceRef("WALLF_PREFERENCE_SERVICE");
    analytics = AppLogger.serviceRef("ANALYTICS_SERVICE");
  }

  @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fgt_lucky_roller, container, false);
    bindViews(view);
    startBlinking();

    pointerView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        analytics.get().handleEvent("mvt_e_lucky_roll", null);

        // The service decides both the number of turns and the winning index, and the fragment
        // only turns them into angles. prizes must be non-empty here, because the angle below
        // divides by its size.
        int rounds = wheelService.get().randomRounds();
        int selectIndex = wheelService.get().getSelectedIndex();
        LuckyRollerFragment.this.targetIndex = selectIndex;
        // Offset that brings the selected prize under the pointer
        int angle = 360 - selectIndex * 360 / prizes.size();
        int extent = 360 * rounds;

        // Example: with 8 prizes, index 3 and 5 rounds, angle is 360 - 1080/8 = 225 and endAngle
        // is 1800 + 225 = 2025. Index 0 gives an angle of 360, one extra full turn. The end angle
        // is absolute, so the wheel lands on the same orientation whatever currentAngle it starts
        // from.
        int endAngle = extent + angle;
        RotateAnimation rotateAnimation = new RotateAnimation(currentAngle, endAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Stores the landing angle modulo 360 (2025 becomes 225), so the next spin starts from the
        // wheel's visible position.
        currentAngle = endAngle % 360;

        // Allows half a second per full turn. angle / 360 is 1 only when angle is 360 (index 0)
        // and 0 otherwise, so the example above runs 5 * 500 = 2500 ms.
        rotateAnimation.setDuration((rounds + angle / 360) * 500L);
        // Keeps the wheel at its end rotation instead of snapping back, which is what makes
        // currentAngle match the drawn wheel.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
        rotateAnimation.setAnimationListener(spinListener);

        wheelLayout.startAnimation(rotateAnimation);
      }
    });
    return view;
  }

  /**
   * Prize i sits i * interval degrees clockwise from the top, and a divider sits halfway to the
   * next prize. With 8 prizes the interval is 45, so prizes sit at 0, 45, …, 315 and dividers at
   * 22.5, 67.5, …. An empty list adds nothing.
   */
  private void bindViews(View rootView) {
    lightView = (ImageView) rootView.findViewById(R.id.light);
    pointerView = (ImageView) rootView.findViewById(R.id.point);
    wheelLayout = (FrameLayout) rootView.findViewById(R.id.main_wheel);
    rollerLayout = (FrameLayout) rootView.findViewById(R.id.fgt_lucky_roller);

    prizes = wheelService.get().getPrizes();
    float interval = 360f / prizes.size();

    for (int i = 0; i < prizes.size(); i++) {
      float angle = i * interval;
      addPrize(prizes.get(i), angle);
      addDivider(angle + interval / 2);
    }
  }

  /**
   * Places the optional icon and the label on the ray at the given angle, each rotated by that
   * angle. x = sin(angle) * r and y = -cos(angle) * r walk clockwise from the top because screen y
   * grows downward.
   */
  private void addPrize(ActionItem item, float angle) {
    Drawable icon = item.getIcon(getContext());
    String label = item.getLabel(getContext());
    double rad = Math.toRadians(angle);

    // Image Icon
    if (icon != null) {
      final ImageView iconView = new ImageView(getContext());
      iconView.setImageDrawable(icon);
      FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      iconParam.gravity = Gravity.CENTER;
      iconView.setRotation(angle);
      int iconSize = 72;
      int radius = 69;
      // The icon centre sits 69 + 72/2 = 105 dp from the wheel centre. At angle 0 the else branch
      // reaches the same point straight up.
      if (angle > 0) {
        iconView.setTranslationX((float) (Math.sin(rad) * (radius + iconSize / 2)) * density);
        iconView.setTranslationY(-(float) (Math.cos(rad) * (radius + iconSize / 2)) * density);
      } else {
        iconView.setTranslationY(-(radius + iconSize / 2) * density);
      }
      wheelLayout.addView(iconView, iconParam);
    }

    // Label
    final TextView labelView = new TextView(getContext());
    labelView.setText(label);
    // Labels are a fixed 70 dp wide, centred, and wrap to at most two lines.
    FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams((int) (70 * density), FrameLayout.LayoutParams.WRAP_CONTENT);
    textParam.gravity = Gravity.CENTER;
    labelView.setGravity(Gravity.CENTER);
    labelView.setMaxLines(2);
    wheelLayout.addView(labelView, textParam);
    labelView.setRotation(angle);
    labelView.setTextSize(11);
    labelView.setTextColor(Color.WHITE);
    int textHeight = 36;
    int radius = 69;
    // The label centre sits 69 + 36/2 = 87 dp from the centre, inside the icon ring.
    if (angle > 0) {
      labelView.setTranslationX((float) (Math.sin(rad) * (radius + textHeight / 2)) * density);
      labelView.setTranslationY(-(float) (Math.cos(rad) * (radius + textHeight / 2)) * density);
    } else {
      labelView.setTranslationY(-(radius + textHeight / 2) * density);
    }
  }

  private void addDivider(float angle) {
    final ImageView view = new ImageView(getContext());
    view.setImageResource(R.drawable.wheel_divider);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    view.setRotation(angle);
    wheelLayout.addView(view, params);
    double rad = Math.toRadians(angle);
    // Dividers sit farther out than labels and icons, at 94 dp, on the half-interval angle.
    int radius = 94;
    if (angle > 0) {
      view.setTranslationX((float) (Math.sin(rad) * radius) * density);
      view.setTranslationY(-(float) (Math.cos(rad) * radius) * density);
    } else {
      view.setTranslationY(-radius * density);
    }

  }

  // 开始闪烁
  private void startBlinking() {
    // Fires at once and then every 500 ms on the Timer's own thread, so the visibility change is
    // posted through blinkHandler rather than done here.
    Timer timer = new Timer();
    blinkTimer = timer;
    timer.schedule(new TimerTask() {
      @Override public void run() {
        blinkHandler.sendEmptyMessage(0);
      }
    }, 0L, 500L);
  }

  @Override public void onDestroyView() {
    // The view that blinks is gone; a new view starts its own timer.
    blinkTimer.cancel();
    super.onDestroyView();
  }

  /**
   * Checks the prize type in the order written, so the first matching type wins. A prize matching
   * none of the four shows nothing.
   */
  private void showAward(ActionItem prize) {
    if(prize instanceof LabeledItem) {
      showMoreApp((LabeledItem) prize);
    } else if(prize instanceof SimpleItem) {
      showNativeAd((SimpleItem) prize);
    } else if(prize instanceof TimedItem) {
      // The timed value is added to the current time in milliseconds, so a value of 86400000
      // stores an expiry one day ahead. The expiry is saved before the dialog appears.
      long value = ((TimedItem) prize).getTimestamp();
      long expireTime = System.currentTimeMillis() + value;
      prefService.get().putLong("KEY_NO_AD_EXPIRE", expireTime);
      showNoAd(getContext(),(TimedItem) prize);
    } else if(prize instanceof RollerItem) {
      showCoupon((RollerItem) prize);
    }
  }

  private void showCoupon(RollerItem prize) {
    CouponDialog.show(getFragmentManager(), prize);
  }

  private void showNoAd(Context context, TimedItem prize) {
    NoAdDialog.show(context, getFragmentManager(), prize);
  }

  private void showNativeAd(SimpleItem prize) {
    NativeAdDialog.show(getFragmentManager(), prize);
  }

  private void showMoreApp(LabeledItem item) {
    MoreAppDialog.show(getContext(), getFragmentManager(), item);
  }

  public static LuckyRollerFragment newInstance() {
    return new LuckyRollerFragment();
  }
}
